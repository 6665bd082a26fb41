/* Stand-in for the test client's object model, which can't be had here: an EJB 3 session bean the client looked up. */
package com.ibm.etools.utc.model;

public class EJB3ObjectModel extends ReflectionObjectModel {
    public EJB3ObjectModel(Object object) {
        super(object.getClass(), object);
    }
}
