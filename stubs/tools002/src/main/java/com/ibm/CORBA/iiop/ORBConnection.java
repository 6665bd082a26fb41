/* Stand-in for the ORB's connection type, which can't be had here: the two calls the reader
   thread of 002_ibm makes on a connection. */
package com.ibm.CORBA.iiop;

public interface ORBConnection {
    String getConnectionParameterString();

    void doReaderWorkOnce() throws Exception;
}
