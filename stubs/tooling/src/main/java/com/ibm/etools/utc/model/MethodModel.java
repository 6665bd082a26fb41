/* Stand-in for the test client's object model, which can't be had here: a method of a class the client shows. */
package com.ibm.etools.utc.model;

import java.lang.reflect.Method;

public class MethodModel {
    private final Method method;

    public MethodModel(Method method) {
        this.method = method;
    }

    public Method getMethod() {
        return method;
    }
}
