/* Stand-in for the WTP Java EE deployment-descriptor model type ResourceRef (org.eclipse.jst.jee), which no
   registry serves: the getters the SIP navigator calls. */
package org.eclipse.jst.javaee.core;

public interface ResourceRef {
    String getResRefName();
}
