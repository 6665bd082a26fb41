/* Stand-in for the test client's object model, which can't be had here: an enterprise bean object. */
package com.ibm.etools.utc.model;

public interface IEJBObject extends ObjectModel {
}
