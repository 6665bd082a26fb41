package com.ibm.rcl.data.pull;

public class Agent {

	/**
	 * Splits at the last '_': "h_1" gives host "h" and port "1", and "my_h_1" gives host "my_h" and
	 * port "1". Input without '_' throws StringIndexOutOfBoundsException.
	 */
	public Agent(String host_port, String type, String artifactType) {
		int sep = host_port.lastIndexOf('_');
		this.hostname = host_port.substring(0, sep);
		this.port = host_port.substring(sep + 1);
		this.type = type;
		this.artifactType = artifactType;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getHostname() {
		return hostname;
	}

	public String getPort() {
		return port;
	}
	
	public String getType() {
		return type;
	}
	
	public String getArtifactType() {
		return artifactType;
	}
	
	public void setDisplayName(String name) {
		this.displayName = name;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public void setArtifactType(String type) {
		this.artifactType = type;
	}

	
	
	@Override
	public String toString() {
		return hostname + "_" + port + "; " + type + "; " + artifactType;
	}


	private String displayName = null;
	
	// Metadata for data pull
	private String hostname = null;
	private String port = null;
	private String type = null;
	private String artifactType = null;
}
