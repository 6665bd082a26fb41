/* Stand-in for the SIP 1.1 descriptor model's root (sip-app), which can't be had here: the lists the
   SIP navigator reads. */
package com.ibm.siptools.v11.core;

import java.util.List;

import org.eclipse.jst.javaee.core.EjbLocalRef;
import org.eclipse.jst.javaee.core.EjbRef;
import org.eclipse.jst.javaee.core.Listener;
import org.eclipse.jst.javaee.core.MessageDestinationRef;
import org.eclipse.jst.javaee.core.ResourceEnvRef;
import org.eclipse.jst.javaee.core.ResourceRef;
import org.eclipse.jst.javaee.core.SecurityRole;
import org.eclipse.jst.javaee.core.ServiceRef;
import org.eclipse.jst.javaee.web.Servlet;

public interface SipApp {
    List<Servlet> getServlet();

    List<ServletSelection> getServletSelection();

    List<EjbRef> getEjbRefs();

    List<EjbLocalRef> getEjbLocalRefs();

    List<ResourceRef> getResourceRefs();

    List<ResourceEnvRef> getResourceEnvRefs();

    List<MessageDestinationRef> getMessageDestinationRefs();

    List<ServiceRef> getServiceRefs();

    List<SecurityRole> getSecurityRole();

    List<SecurityConstraint> getSecurityConstraint();

    List<Listener> getListener();
}
