/* Stand-in for the test client's references view (the navigation trees of EJB references, JPA
   objects, objects and classes), which can't be had here: it keeps the open nodes and marks the
   trees to be built again from the client's models when next shown (the page that shows them is
   not here: nothing to keep). */
package com.ibm.etools.utc.view;

import com.ibm.etools.utc.TreeData;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class ReferenceView {
    public void recordTreeState(TreeData treeData) {
    }

    /** Opens the node of the tree and marks the tree to be built again. */
    public void open(String tree, String node) {
    }

    public void resetEJBTree(HttpServletRequest request, ServletContext context) {
    }

    public void resetJPATree(HttpServletRequest request) {
    }

    public void resetObjectTree(HttpServletRequest request) {
    }

    public void resetClassTree(HttpServletRequest request) {
    }
}
