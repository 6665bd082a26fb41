/* Stand-in for the test client's object model, which can't be had here: the home of an enterprise bean. */
package com.ibm.etools.utc.model;

public interface IEJBHome extends ClassModel {
}
