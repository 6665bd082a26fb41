/* Stand-in for the web services toolkit's WSDL element of a Java entity, which can't be had here:
   where the command's WSDL document is written, the host, context root and port name of its
   service, and its style, use and whether it is split. */
package com.ibm.wsdk.tools.datamodel;

public class WSDL {
    private String output;
    private String contextRoot;
    private String host;
    private String servicePortName;
    private String style;
    private String use;
    private String split;

    public String getOutput() {
        return output;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public void setContextRoot(String contextRoot) {
        this.contextRoot = contextRoot;
    }

    public String getContextRoot() {
        return contextRoot;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setServicePortName(String servicePortName) {
        this.servicePortName = servicePortName;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setUse(String use) {
        this.use = use;
    }

    public void setSplit(String split) {
        this.split = split;
    }
}
