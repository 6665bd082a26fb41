/* Stand-in for the Jazz team server SDK, which can't be had here: only the members the web app calls. */
package com.ibm.team.jfs.app.oauth;

import org.apache.http.HttpRequest;
import org.apache.http.params.HttpParams;

public final class OAuthHelper {

	private OAuthHelper() {
	}

	/** The token and its secret as the request's parameters of the given names hold them. */
	public static OAuthAccessToken getAccessTokenFromRequest(HttpRequest request, String tokenName, String secretName) {
		HttpParams params = request.getParams();
		Object token = params == null ? null : params.getParameter(tokenName);
		Object secret = params == null ? null : params.getParameter(secretName);
		return token == null ? null : new OAuthAccessToken(token.toString(), secret == null ? "" : secret.toString());
	}
}
