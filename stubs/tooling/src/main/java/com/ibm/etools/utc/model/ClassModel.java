/* Stand-in for the test client's object model, which can't be had here: a class the client shows, with its members. */
package com.ibm.etools.utc.model;

public interface ClassModel {
    Class getUnderlyingClass();
}
