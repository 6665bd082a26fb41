/* Stand-in for the application server's bindings and extensions model, which can't be had here: the extensions of a web module of an application (its alternate root). */
package com.ibm.ejs.models.base.extensions.applicationext;

public class WebModuleExtension {
    private String altRoot;

    public void setAltRoot(String altRoot) {
        this.altRoot = altRoot;
    }
}
