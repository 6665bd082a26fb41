/* Stand-in for the web services toolkit's EJB entity, which can't be had here: a Java entity whose
   service is an enterprise bean (EJB clients). */
package com.ibm.wsdk.tools.datamodel;

public class EJBEntity extends JavaEntity {
    public EJBEntity(String name, KeyToolsDataModel model) {
        super(name, model);
    }
}
