/* Stand-in for the SIP 1.1 descriptor model's security-constraint, which can't be had here. */
package com.ibm.siptools.v11.core;

import org.eclipse.emf.common.util.EList;
import org.eclipse.jst.javaee.core.DisplayName;

public interface SecurityConstraint {
    EList<DisplayName> getDisplayName();
}
