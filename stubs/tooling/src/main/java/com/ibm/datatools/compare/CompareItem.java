/* Stand-in for the data tools' compare item (com.ibm.datatools.compare), which can't be had here:
   one node of a comparison tree, pairing a left and a right model element (either may be missing). */
package com.ibm.datatools.compare;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;

public class CompareItem {
    private EObject left;
    private EObject right;
    private CompareItem parent;
    private final List<CompareItem> children = new ArrayList<>();
    private final String name;

    public CompareItem(String name, EObject left, EObject right) {
        this.name = name;
        this.left = left;
        this.right = right;
    }

    public String getName() {
        return name;
    }

    public EObject getLeft() {
        return left;
    }

    public void setLeft(EObject left) {
        this.left = left;
    }

    public EObject getRight() {
        return right;
    }

    public void setRight(EObject right) {
        this.right = right;
    }

    public CompareItem getParent() {
        return parent;
    }

    public void setParent(CompareItem parent) {
        this.parent = parent;
    }

    public List<CompareItem> getChildren() {
        return children;
    }

    /** Adds a child and makes this its parent. */
    public void addChild(CompareItem child) {
        child.setParent(this);
        children.add(child);
    }

    public CompareItem getRootItem() {
        CompareItem root = this;
        while (root.getParent() != null)
            root = root.getParent();
        return root;
    }

    /** Marks the resources of both sides as modified. */
    public void setResourceModified() {
        for (EObject side : new EObject[] { left, right }) {
            Resource resource = side == null ? null : side.eResource();
            if (resource != null)
                resource.setModified(true);
        }
    }
}
