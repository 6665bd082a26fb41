/* Stand-in for the Jazz team server SDK, which can't be had here: only the members the web app calls. */
package com.ibm.team.jfs.app;

import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/** The HTTP context of the request the current thread serves. */
public final class ThreadContext {

	private static final ThreadLocal<HttpContext> CONTEXT = ThreadLocal.withInitial(BasicHttpContext::new);

	private ThreadContext() {
	}

	public static HttpContext get() {
		return CONTEXT.get();
	}
}
