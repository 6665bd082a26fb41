/* Stand-in for the test client's object model, which can't be had here: an object the client holds. */
package com.ibm.etools.utc.model;

public interface ObjectModel extends ClassModel {
    Object getObject();
}
