/*
 * Keeps one shared record of the server's type, host and port and three fetch counters, reached
 * only through getInstance because the constructor is private. Every caller gets the same object,
 * so a value set in one place is seen everywhere.
 */
package com.ibm.rcl.converter.data;

public class Server
{
	private Server()
	{
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static Server getInstance()
	{
		if (null == st_Server)
		{
			st_Server = new Server();
		}

		return(st_Server);
	}

	public String getType() { return(Type); }
	public String getHost() { return(Host); }
	/**
	 * Port is stored as an int but returned as text, so an unset port reads "0".
	 */
	public String getPort() { return(String.valueOf(Port)); }

	public int getUserDataFetchCounter() { return(this.userDataFetchCounter); }
	
	public int getActivityFetchCounter() { return(this.activityFetchCounter); }
	
	public int getPeakFetchCounter() { return(this.peakFetchCounter); }

	public void setType(String type) { this.Type = type; }
	public void setHost(String host) { this.Host = host; }
	public void setPort(int port) { this.Port = port; }

	public void setUserDataFetchCounter(int userDataFetchCounter) { this.userDataFetchCounter = userDataFetchCounter; }
	
	public void setActivityFetchCounter(int activityFetchCounter) { this.activityFetchCounter = activityFetchCounter; }
	
	public void setPeakFetchCounter(int peakFetchCounter) { this.peakFetchCounter = peakFetchCounter; }
	
	@Override
	public String toString()
	{
		return(Host+"==="+Type+"==="+Port);
	}

	private String Type = null;
	private String Host = null;
	private int Port = 0;
	private int userDataFetchCounter = 0;
	private int activityFetchCounter = 0;
	private int peakFetchCounter = 0;

	private static Server st_Server = null;
}
