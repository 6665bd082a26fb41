/* Stand-in for the Jazz team server SDK, which can't be had here: only the members the web app calls. */
package com.ibm.team.jfs.app.oauth;

import org.apache.http.protocol.HttpContext;

/** Keeps the OAuth consumer and token of a request in its HTTP context. */
public final class OAuthContextUtil {

	private static final String CONSUMER = "oauth.consumer.properties";
	private static final String ACCESS_TOKEN = "oauth.access.token";

	private OAuthContextUtil() {
	}

	public static OAuthConsumerProperties getOAuthConsumerProperties(HttpContext context) {
		return (OAuthConsumerProperties) context.getAttribute(CONSUMER);
	}

	public static void setOAuthConsumerProperties(HttpContext context, OAuthConsumerProperties consumer) {
		context.setAttribute(CONSUMER, consumer);
	}

	public static void setOAuthAccessToken(HttpContext context, OAuthAccessToken token) {
		context.setAttribute(ACCESS_TOKEN, token);
	}
}
