/* Stand-in for the Jazz team server SDK, which can't be had here: only the members the web app calls. */
package com.ibm.team.jfs.sdk.samples.hellojfs.internal;

import java.io.IOException;
import java.util.Properties;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/** Base of a REST service the host calls with each request. */
public abstract class HelloBase {

	/** The team server's properties, as the services last loaded them. */
	public static Properties teamServerprop = new Properties();

	public void doGet(HttpRequest request, HttpResponse response) throws IOException {
		response.setStatusCode(HttpStatus.SC_METHOD_NOT_ALLOWED);
	}

	public void doPost(HttpRequest request, HttpResponse response) throws IOException {
		response.setStatusCode(HttpStatus.SC_METHOD_NOT_ALLOWED);
	}
}
