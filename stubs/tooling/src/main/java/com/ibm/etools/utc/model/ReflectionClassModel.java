/* Stand-in for the test client's object model, which can't be had here: a class, seen through
   reflection. */
package com.ibm.etools.utc.model;

public class ReflectionClassModel implements ClassModel {
    private final Class type;

    public ReflectionClassModel(Class type) {
        this.type = type;
    }

    public Class getUnderlyingClass() {
        return type;
    }

    public String toString() {
        return type.getName();
    }
}
