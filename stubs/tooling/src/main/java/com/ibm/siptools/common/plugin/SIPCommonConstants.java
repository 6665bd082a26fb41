/* Stand-in for the SIP tools' common constants, which can't be had here: the deployment-descriptor
   URI under which the sip.xml resource factory is registered. */
package com.ibm.siptools.common.plugin;

import org.eclipse.emf.common.util.URI;

public interface SIPCommonConstants {
    String SIPAPP_DD_SHORT_NAME = "sip.xml";
    URI SIPAPP_DD_URI_OBJ = URI.createURI("WEB-INF/" + SIPAPP_DD_SHORT_NAME);
}
