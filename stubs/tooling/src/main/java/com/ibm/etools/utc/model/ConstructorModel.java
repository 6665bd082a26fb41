/* Stand-in for the test client's object model, which can't be had here: a constructor of a class the client shows (the form that
   calls it is not here). */
package com.ibm.etools.utc.model;

import java.lang.reflect.Constructor;

public class ConstructorModel {
    public ConstructorModel(Constructor constructor) {
    }
}
