/*
 * Runs the read loop for one connection on its own thread. run first renames the thread with its
 * instance number and the connection's parameter string. It then calls doReaderWorkOnce repeatedly
 * until another thread sets the shutdown flag. Any Exception or Error thrown from the loop is
 * logged and ends the thread without being rethrown.
 */
package com.ibm.rmi.transport;

import com.ibm.CORBA.iiop.ORBConnection;
import com.ibm.CORBA.ras.ORBRas;

import java.security.AccessController;
import java.security.PrivilegedAction;

final class ReaderThread extends Thread {

    private ORBConnection connection;
    /**
     * Shared by all instances; init assigns 0, 1, 2 and so on in creation order.
     */
    private static int instanceCounter = 0;
    private int thisInstanceNumber;
    /**
     * Volatile so a shutdown set by another thread is seen by the read loop.
     */
    protected volatile boolean shutdown = false;

    public ReaderThread(ThreadGroup fGroup, ORBConnection c, String name) {
        super(fGroup, name);
        init(c, name);
    }

    public ReaderThread(ORBConnection c, String name) {
        super(name);
        init(c, name);
    }

    private void init(ORBConnection c, String name) {
        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.entry(4100L, this, "init:89", name);
        }

        this.connection = c;
        thisInstanceNumber = instanceCounter++;

        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.exit(4100L, this, "init:100", name);
        }
    }

    @Override
    public void run() {
        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.entry(4100L, this, "run:116");
        }

        // For instance 0 named "P=x:O=3:", the new name is "RT=0:P=x:O=3:" followed by the
        // connection parameters.
        final String tn = "RT=" + thisInstanceNumber + ":" + this.getName();

        //
        // update the thread name with the connection info
        //
        AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                setName(tn + connection.getConnectionParameterString());
                return null;
            }
        });

        try {
            // The flag is checked only between calls, so a doReaderWorkOnce already running must
            // return or throw first.
            while (!shutdown) {
                connection.doReaderWorkOnce();
            }

            if (ORBRas.isTrcLogging) {
                ORBRas.orbTrcLogger.trace(8208L, this, "run:145", "shutdown flag set");
            }
        } catch (Exception ex) {
            ORBRas.orbTrcLogger.exception(4104L, this, "run:152", ex);
        } catch (Error error) {
            ORBRas.orbTrcLogger.trace(4104L, this, "run:159", error.getMessage(), error);
        }

        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.exit(4100L, this, "run:166");
        }
    }
}
