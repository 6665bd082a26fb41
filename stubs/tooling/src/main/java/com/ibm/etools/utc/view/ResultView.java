/* Stand-in for the test client's result view, which can't be had here: whether the result of the
   last call is shown expanded (the page that shows it is not here). */
package com.ibm.etools.utc.view;

public class ResultView {
    public void setExpanded(boolean expanded) {
    }
}
