package com.ibm.wsdk.tools.tasks.console;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers a server's request for credentials with the user and password given on the command line.
 */
class PasswordAuthenticator extends Authenticator {
	private final String user;
	private final String password;

	PasswordAuthenticator(String user, String password) {
		this.user = user;
		this.password = password;
	}

	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password == null ? new char[0] : password.toCharArray());
	}
}
