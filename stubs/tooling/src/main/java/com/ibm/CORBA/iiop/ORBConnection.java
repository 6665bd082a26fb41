/* Stand-in for the ORB's connection type, which can't be had here: the two calls the reader
   thread of tooling makes on a connection. */
package com.ibm.CORBA.iiop;

public interface ORBConnection {
    String getConnectionParameterString();

    void doReaderWorkOnce() throws Exception;
}
