/* Stand-in for the test client's object model, which can't be had here: an entity manager the client looked up. */
package com.ibm.etools.utc.model;

public class EMObjectModel extends ReflectionObjectModel {
    public EMObjectModel(Object object) {
        super(object.getClass(), object);
    }
}
