/* Stand-in for the test client's navigation tree state, which can't be had here: the nodes the
   page reports open (request parameter "tree", comma separated). */
package com.ibm.etools.utc;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class TreeData {
    private final Set<String> openNodes = new HashSet<String>();

    public TreeData(String openNodes) {
        if (openNodes != null && !openNodes.isEmpty())
            this.openNodes.addAll(Arrays.asList(openNodes.split(",")));
    }

    public Set<String> getOpenNodes() {
        return openNodes;
    }
}
