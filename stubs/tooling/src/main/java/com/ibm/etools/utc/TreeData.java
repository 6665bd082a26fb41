/* Stand-in for the test client's navigation tree state, which can't be had here: the nodes the
   page reports open (request parameter "tree", comma separated; the view that keeps them is not
   here). */
package com.ibm.etools.utc;

public class TreeData {
    public TreeData(String openNodes) {
    }
}
