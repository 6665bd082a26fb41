/* Stand-in for the ORB's fragment observer, which can't be had here: told when the first fragment
   of a message has gone out. */
package com.ibm.rmi.iiop;

public interface FragmentObserver {
    void firstFragmentSent();
}
