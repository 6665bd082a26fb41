/* Stand-in for the application server's J2EE deployment-descriptor model, which can't be had here: an enterprise application: its display name and modules. */
package com.ibm.etools.application;

import java.util.ArrayList;
import java.util.List;

public class Application {
    final List<Module> modules = new ArrayList<Module>();
    private String displayName;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /** The first module with that URI, or null. */
    public Module getFirstModule(String uri) {
        for (Module module : modules)
            if (uri.equals(module.getUri()))
                return module;
        return null;
    }
}
