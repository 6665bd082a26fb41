/* Stand-in for the Jazz team server SDK, which can't be had here: only the members the web app calls. */
package com.ibm.team.jfs.app.oauth;

public class OAuthConsumerProperties {

	private final String key;
	private final String secret;

	public OAuthConsumerProperties(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}

	public String getKey() {
		return key;
	}

	public String getSecret() {
		return secret;
	}
}
