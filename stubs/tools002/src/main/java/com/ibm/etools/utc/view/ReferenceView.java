/* Stand-in for the test client's references view (the navigation trees of EJB references, JPA
   objects, objects and classes), which can't be had here: the open nodes it keeps and which trees
   are to be built again from the client's models when next shown. */
package com.ibm.etools.utc.view;

import com.ibm.etools.utc.TreeData;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class ReferenceView {
    private final Set<String> openNodes = new HashSet<String>();
    private final Set<String> staleTrees = new HashSet<String>();

    public void recordTreeState(TreeData treeData) {
        openNodes.clear();
        openNodes.addAll(treeData.getOpenNodes());
    }

    /** Opens the node of the tree and marks the tree to be built again. */
    public void open(String tree, String node) {
        openNodes.add(tree + ":" + node);
        staleTrees.add(tree);
    }

    public Set<String> getOpenNodes() {
        return openNodes;
    }

    public Set<String> getStaleTrees() {
        return staleTrees;
    }

    public void resetEJBTree(HttpServletRequest request, ServletContext context) {
        staleTrees.add("ejb");
    }

    public void resetJPATree(HttpServletRequest request) {
        staleTrees.add("jpa");
    }

    public void resetObjectTree(HttpServletRequest request) {
        staleTrees.add("object");
    }

    public void resetClassTree(HttpServletRequest request) {
        staleTrees.add("class");
    }
}
