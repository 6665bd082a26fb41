/* Stand-in for the test client's persistence view, which can't be had here: it switches between
   persistence units and entities, and refreshCache drops the entries it has read (the page that
   shows them is not here: nothing to keep). */
package com.ibm.etools.utc.view;

public class JPAView {
    public void switchDisplay() {
    }

    public void refreshCache() {
    }
}
