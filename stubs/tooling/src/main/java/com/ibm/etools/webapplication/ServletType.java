/* Stand-in for the application server's J2EE deployment-descriptor model, which can't be had here: the class of a servlet. */
package com.ibm.etools.webapplication;

public class ServletType {
    private String className;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
