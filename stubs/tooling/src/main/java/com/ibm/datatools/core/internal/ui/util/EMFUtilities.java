/* Stand-in for the data tools' EMF helpers, which can't be had here: the objects related to an
   element that are open in an editor. No editor is open outside the IDE, so the list is empty. */
package com.ibm.datatools.core.internal.ui.util;

import java.util.ArrayList;

import org.eclipse.emf.ecore.EObject;

public final class EMFUtilities {
    private EMFUtilities() {
    }

    public static ArrayList getRelatedOpenObjects(EObject element) {
        return new ArrayList();
    }
}
