/* Stand-in for the test client's object model, which can't be had here: an object, seen through reflection as an instance of a class. */
package com.ibm.etools.utc.model;

public class ReflectionObjectModel implements ObjectModel {
    private final Class type;
    private final Object object;

    public ReflectionObjectModel(Class type, Object object) {
        this.type = type;
        this.object = object;
    }

    public Class getUnderlyingClass() {
        return type;
    }

    public Object getObject() {
        return object;
    }

    public String toString() {
        return type.getName() + " " + object;
    }
}
