/* Stand-in for the web services toolkit's service endpoint interface element, which can't be had
   here: the interface's name, package, source location and the methods it offers. */
package com.ibm.wsdk.tools.datamodel;

import java.util.ArrayList;
import java.util.List;

public class SEInterface {
    private String name;
    private String packageName;
    private String seiLocation;
    private final List<String> methods = new ArrayList<String>();

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSEILocation() {
        return seiLocation;
    }

    public void setSEILocation(String seiLocation) {
        this.seiLocation = seiLocation;
    }

    public void addMethod(String method) {
        methods.add(method);
    }

    public String[] getMethods() {
        return methods.toArray(new String[0]);
    }
}
