/* Stand-in for the Jazz team server SDK, which can't be had here: only the members the web app calls. */
package com.ibm.team.jfs.app;

import org.apache.http.params.HttpParams;

/** Reads what the host stores in a REST request's parameters. */
public final class RequestParams {

	/** The parameter under which the host hands on the servlet request. */
	public static final String SERVLET_REQUEST = "jfs.servlet.request";

	private RequestParams() {
	}

	public static Object getServletRequest(HttpParams params) {
		return params == null ? null : params.getParameter(SERVLET_REQUEST);
	}
}
