/* Stand-in for the WTP Java EE deployment-descriptor model type Listener (org.eclipse.jst.jee), which no
   registry serves: the getters the SIP navigator calls. */
package org.eclipse.jst.javaee.core;

import java.util.List;

public interface Listener {
    List<DisplayName> getDisplayNames();
}
