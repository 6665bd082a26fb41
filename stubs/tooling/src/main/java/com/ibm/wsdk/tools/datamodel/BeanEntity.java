/* Stand-in for the web services toolkit's Java-bean entity, which can't be had here: a Java entity
   whose service is a Java bean (application, servlet and J2SE clients). */
package com.ibm.wsdk.tools.datamodel;

public class BeanEntity extends JavaEntity {
    public BeanEntity(String name, KeyToolsDataModel model) {
        super(name, model);
    }
}
