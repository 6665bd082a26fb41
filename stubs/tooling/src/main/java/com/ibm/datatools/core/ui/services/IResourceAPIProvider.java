/* Stand-in for the data tools' resource API provider (contributed per element class), which can't
   be had here: copies an element into a target model element. */
package com.ibm.datatools.core.ui.services;

import org.eclipse.emf.ecore.EObject;

public interface IResourceAPIProvider {
    void copy(EObject source, EObject target);
}
