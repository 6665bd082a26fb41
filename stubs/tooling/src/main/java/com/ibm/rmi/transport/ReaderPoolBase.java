/* Stand-in for the ORB's reader-pool base class, which can't be had here: it holds the ORB that
   the reader pool of tooling starts its threads for. */
package com.ibm.rmi.transport;

import com.ibm.CORBA.iiop.ORB;

public abstract class ReaderPoolBase {
    protected ORB fOrb;
}
