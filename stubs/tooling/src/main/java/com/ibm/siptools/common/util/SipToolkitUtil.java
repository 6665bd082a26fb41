/* Stand-in for the SIP tools' model access, which can't be had here: the sip.xml EMF model is
   loaded by the IDE's model providers, which are not here, so the provider has no model object. */
package com.ibm.siptools.common.util;

import org.eclipse.core.resources.IProject;

public final class SipToolkitUtil {
    private SipToolkitUtil() {
    }

    public interface ModelProvider {
        Object getModelObject();
    }

    public static ModelProvider getSIPModelProvider(IProject project) {
        return () -> null;
    }
}
