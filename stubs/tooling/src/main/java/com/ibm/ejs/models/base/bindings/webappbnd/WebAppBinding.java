/* Stand-in for the application server's bindings and extensions model, which can't be had here: the bindings of a web module (its virtual host). */
package com.ibm.ejs.models.base.bindings.webappbnd;

public class WebAppBinding {
    private String virtualHostName;

    public void setVirtualHostName(String virtualHostName) {
        this.virtualHostName = virtualHostName;
    }
}
