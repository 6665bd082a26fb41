/* Stand-in for the SIP 1.1 descriptor model's resource factory, which can't be had here: sip.xml
   is registered to EMF's plain XML resource factory. */
package com.ibm.siptools.v11.core.util;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceFactoryImpl;

public class SIPResourceFactoryImpl extends XMLResourceFactoryImpl {
    public static void register(Resource.Factory.Registry registry) {
        registry.getExtensionToFactoryMap().put("sip.xml", new SIPResourceFactoryImpl());
    }

    public static void registerXsds() {
    }
}
