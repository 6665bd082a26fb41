/* Stand-in for the test client's toolbar, which can't be had here: the page of the client it shows
   as selected. */
package com.ibm.etools.utc.view;

public class Toolbar {
    private int page;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
