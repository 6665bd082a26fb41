/* Stand-in for the ORB's IIOP ORB class, which can't be had here: the load time, instance number
   and thread group that the reader pool of tooling reads. */
package com.ibm.CORBA.iiop;

public class ORB {
    public static final long orbLoadTime = System.currentTimeMillis();

    private static int instances = 0;

    public final int thisInstanceNumber;

    private final ThreadGroup threadGroup;

    public ORB(ThreadGroup threadGroup) {
        synchronized (ORB.class) {
            thisInstanceNumber = instances++;
        }
        this.threadGroup = threadGroup;
    }

    public ThreadGroup threadGroup() {
        return threadGroup;
    }
}
