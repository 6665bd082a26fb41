/* Stand-in for the test client's toolbar, which can't be had here: the page of the client it shows
   as selected (the toolbar's page is not here). */
package com.ibm.etools.utc.view;

public class Toolbar {
    public void setPage(int page) {
    }
}
