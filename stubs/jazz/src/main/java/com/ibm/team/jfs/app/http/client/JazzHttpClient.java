/* Stand-in for the Jazz team server SDK, which can't be had here: only the members the web app calls. */
package com.ibm.team.jfs.app.http.client;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/** An HTTP client that sends each request with the context it is given. */
public class JazzHttpClient {

	private final CloseableHttpClient client;

	JazzHttpClient(CloseableHttpClient client) {
		this.client = client;
	}

	public HttpContext createDefaultHttpContext() {
		return new BasicHttpContext();
	}

	public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException {
		return client.execute(request, context);
	}
}
