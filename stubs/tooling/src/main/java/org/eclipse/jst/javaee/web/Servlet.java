/* Stand-in for the WTP Java EE deployment-descriptor model type Servlet (org.eclipse.jst.jee), which no
   registry serves: the getters the SIP navigator calls. */
package org.eclipse.jst.javaee.web;

import java.util.List;

public interface Servlet {
    String getServletName();

    String getServletClass();

    List<?> getInitParams();
}
