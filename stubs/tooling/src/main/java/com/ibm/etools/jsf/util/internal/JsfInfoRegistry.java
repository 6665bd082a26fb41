/* Stand-in for the JSF tools' registry of info and faces-config files, which can't be had here:
   in the tools, wizards register their files through an extension point; with no such host, no
   wizard has registered any. */
package com.ibm.etools.jsf.util.internal;

import java.net.URL;
import java.util.Collections;
import java.util.Iterator;

public final class JsfInfoRegistry {
    private static final JsfInfoRegistry REGISTRY = new JsfInfoRegistry();

    private JsfInfoRegistry() {
    }

    public static JsfInfoRegistry getRegistry() {
        return REGISTRY;
    }

    public Iterator getInfoFileWizardIds() {
        return Collections.emptyIterator();
    }

    public URL[] getInfoFilePaths(String wizardId) {
        return new URL[0];
    }

    public Iterator getFacesConfigWizardIds() {
        return Collections.emptyIterator();
    }

    public URL[] getFacesConfigFilePaths(String wizardId) {
        return new URL[0];
    }
}
