/* Stand-in for the web services toolkit's command data model, which can't be had here: the elements
   a command works on, the first of them its root Java entity (a bean for type 0, an EJB for type 1)
   that holds the command's settings, and the root module, main class and server host of the run. */
package com.ibm.wsdk.tools.datamodel;

import com.ibm.etools.webservice.datamodel.BasicElement;

import java.util.Enumeration;
import java.util.Vector;

public class KeyToolsDataModel {
    private static String rootModule;
    private static String mainClass;
    private static String host;
    private final Vector<BasicElement> elements = new Vector<BasicElement>();
    private final JavaEntity root;
    private EJBEntity ejbSuperEntity;

    public KeyToolsDataModel(int type) {
        root = type == 1 ? new EJBEntity(null, this) : new BeanEntity(null, this);
        elements.addElement(root);
    }

    public static String getRootModule() {
        return rootModule;
    }

    public static void setRootModule(String module) {
        rootModule = module;
    }

    public static String getMainClass() {
        return mainClass;
    }

    public static void setMainClass(String main) {
        mainClass = main;
    }

    public static String getHost() {
        return host;
    }

    public static void setHost(String hostAndPort) {
        host = hostAndPort;
    }

    /** The entity that stands for all EJBs of the run when they are built into one module. */
    public void setEJBSuperEntity(EJBEntity entity) {
        ejbSuperEntity = entity;
    }

    public JavaEntity getRootElement() {
        return root;
    }

    public void addElement(BasicElement element) {
        elements.addElement(element);
    }

    public Enumeration getElements() {
        return elements.elements();
    }

    public int getNumberOfElements() {
        return elements.size();
    }

    public JavaEntity getJavaEntity() {
        return root;
    }
}
