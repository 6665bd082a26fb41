/* Stand-in for the test client's object model, which can't be had here: a constructor of a class the client shows. */
package com.ibm.etools.utc.model;

import java.lang.reflect.Constructor;

public class ConstructorModel {
    private final Constructor constructor;

    public ConstructorModel(Constructor constructor) {
        this.constructor = constructor;
    }

    public Constructor getConstructor() {
        return constructor;
    }
}
