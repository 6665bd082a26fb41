/*
 * Gives each ORB connection its own daemon ReaderThread. addConnection creates and starts the
 * thread and returns it as an opaque context object; the caller passes that object back to
 * removeConnection to stop the thread. Creation runs in a privileged block, first in the ORB's
 * thread group. If that throws SecurityException, creation is retried in the caller's current
 * group. Stopping sets the thread's shutdown flag and interrupts it, without waiting for the
 * thread to end.
 */
package com.ibm.rmi.transport;

import com.ibm.CORBA.iiop.ORB;
import com.ibm.CORBA.iiop.ORBConnection;
import com.ibm.CORBA.ras.ORBRas;
import com.ibm.rmi.ras.Utility;

import java.security.AccessController;
import java.security.PrivilegedAction;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.INTERNAL;

public class ReaderPoolImpl extends ReaderPoolBase {

    //
    // create the ReaderThread context object for the connection and start it.
    //
    public Object addConnection(ORBConnection conn) {
        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.entry(4100L, this, "addConnection:186", conn);
        }

        ReaderThread rt = null;

        //
        // schedule this connection in our reader thread
        //
        final ThreadGroup finalThreadGroup = fOrb.threadGroup();

        // Gives a name such as "P=<load time>:O=3:" for ORB instance 3; ReaderThread later
        // prefixes "RT=<n>:" and appends the connection parameters.
        final String finalThreadName = "P=" + ORB.orbLoadTime + ":" + "O=" + fOrb.thisInstanceNumber
                + ":";

        final ORBConnection finalConn = conn;

        try {
            rt = (ReaderThread) AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    ReaderThread r = new ReaderThread(finalThreadGroup, finalConn, finalThreadName);
                    // Daemon threads do not keep the JVM alive while connections stay open.
                    r.setDaemon(true);
                    return r;
                }
            });
        } catch (SecurityException ex) {
            // Logged whether or not trace logging is enabled.
            ORBRas.orbTrcLogger.exception(4104L, this, "addConnection:222", ex);

            // try again in the current threadgroup
            rt = (ReaderThread) AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    ReaderThread r = new ReaderThread(finalConn, finalThreadName);
                    r.setDaemon(true);
                    return r;
                }
            });
        }

        if (rt != null) {
            rt.start();
        } else {
            if (ORBRas.isTrcLogging) {
                ORBRas.orbTrcLogger.exit(4100L, this, "addConnection:246", "problem starting ReaderThread");
            }

            throw new INTERNAL(Utility.getMessage("ReaderPoolImpl.CouldNotInstantiateReader"), 1229125011, CompletionStatus.COMPLETED_NO);
        }

        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.exit(4100L, this, "addConnection:259", rt.getName());
        }
        return rt;
    }

    public void removeConnection(ORBConnection conn, Object context) {
        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.entry(4100L, this, "removeConnection:276", context);
        }

        // A null context is accepted and does nothing beyond tracing.
        if (context != null) {
            ReaderThread rt = (ReaderThread) context;
            // The flag is set before the interrupt, so the loop sees it on its next check after
            // being woken.
            rt.shutdown = true;
            rt.interrupt();
        }

        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.exit(4100L, this, "removeConnection:292");
        }
    }
}
