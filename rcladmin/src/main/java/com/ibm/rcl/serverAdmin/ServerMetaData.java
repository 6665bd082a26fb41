/*
 * Jackson data holder for one server's metadata that maps each field to the JSON key in its
 * @JsonProperty annotation, so Java names and wire names differ: ServerName is "Name" and
 * AgentPort is "Port".
 */
package com.ibm.rcl.serverAdmin;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ServerMetaData {
    public ServerMetaData() {}
    /**
     * Sets every field except ServerPort and Nodes, which keep their defaults of an empty string
     * and null.
     */
    public ServerMetaData(String name, String type, String host, int port, String serverStatus, String licenseFile, String logFile, String reportingStatus) {
        ServerName = name;
        ServerType = type;
        ServerHost = host;
        AgentPort = port;
        ServerStatus = serverStatus;
        LicenseFile = licenseFile;
        LogFile = logFile;
        Reporting = reportingStatus;
    }    
    //Attributes that are present in MetaData
    @JsonProperty("Name")
    public String ServerName = null;
    @JsonProperty("Type")
    public String ServerType = null;
    @JsonProperty("Host")
    public String ServerHost = null;
    @JsonProperty("Port")
    public int AgentPort = 0;
    @JsonProperty("Status")
    private String ServerStatus = "Running";
    @JsonProperty("ServerPort")
    private String ServerPort = "";
    @JsonProperty("LicenseFile")
    private String LicenseFile = "";
    @JsonProperty("LogFile")
    private String LogFile = "";
    @JsonProperty("Reporting")
    private String Reporting = "Running";
    /**
     * The nodes of a redundant server, as LicenseServersManagementService saves them; absent for other servers.
     */
    @JsonProperty("Nodes")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private List<ServerMetaData> Nodes = null;
    
    /**
     * Joins name, type, host and port with "===", for example "srv===RLKS Redundant===h1===7070";
     * a null field prints as "null".
     */
    @Override
    public String toString(){
        return ServerName + "===" + ServerType + "===" + ServerHost + "===" + AgentPort; 
    }
}
