/* Stand-in for the ORB's data source type, which can't be had here: what a colocated buffer hands
   to the reading side, its written bytes. */
package com.ibm.rmi.util;

public interface DataSource {
    byte[] getBytes();
}
