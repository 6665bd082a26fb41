/* Stand-in for the test client's result view, which can't be had here: whether the result of the
   last call is shown expanded. */
package com.ibm.etools.utc.view;

public class ResultView {
    private boolean expanded;

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
