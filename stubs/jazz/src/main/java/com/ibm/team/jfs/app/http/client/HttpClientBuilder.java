/* Stand-in for the Jazz team server SDK, which can't be had here: only the members the web app calls. */
package com.ibm.team.jfs.app.http.client;

import org.apache.http.impl.client.HttpClients;

public final class HttpClientBuilder {

	private HttpClientBuilder() {
	}

	public static JazzHttpClient buildOAuthProviderClient() {
		return new JazzHttpClient(HttpClients.createDefault());
	}
}
