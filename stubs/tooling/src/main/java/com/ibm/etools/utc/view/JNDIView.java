/* Stand-in for the test client's JNDI view, which can't be had here: reset makes the next display
   read the naming service again (the page that displays it is not here: nothing to clear). */
package com.ibm.etools.utc.view;

public class JNDIView {
    public void reset() {
    }
}
