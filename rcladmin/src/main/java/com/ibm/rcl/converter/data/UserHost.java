/*
 * Pairs a user name with a host. Jackson reads and writes them under the keys "User" and "Host",
 * although the field that holds the user is named username.
 */
package com.ibm.rcl.converter.data;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserHost
{
	public UserHost() {}

	public UserHost(String user, String host)
	{
		this.username = user;
		this.host = host;
	}

	@JsonProperty("User")
	public String getUser() { return(username); }

	@JsonProperty("Host")
	public String getHost() { return(host); }

	@JsonProperty("User")
	public void setUser(String user) { this.username = user; }

	@JsonProperty("Host")
	public void setHost(String host) { this.host = host; }

	@JsonProperty("User")
	private String username = null;

	@JsonProperty("Host")
	private String host = null;
}
