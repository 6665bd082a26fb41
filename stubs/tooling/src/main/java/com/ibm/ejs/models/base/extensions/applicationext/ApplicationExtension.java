/* Stand-in for the application server's bindings and extensions model, which can't be had here: the extensions of an application: reload interval, shared session context, module extensions. */
package com.ibm.ejs.models.base.extensions.applicationext;

import com.ibm.etools.application.Module;

import java.util.HashMap;
import java.util.Map;

public class ApplicationExtension {
    private long reloadInterval;
    private boolean sharedSessionContext;

    public void setReloadInterval(long reloadInterval) {
        this.reloadInterval = reloadInterval;
    }

    public void setSharedSessionContext(boolean sharedSessionContext) {
        this.sharedSessionContext = sharedSessionContext;
    }

    private final Map<Module, WebModuleExtension> moduleExtensions = new HashMap<Module, WebModuleExtension>();

    public WebModuleExtension getModuleExtension(Module module) {
        return moduleExtensions.computeIfAbsent(module, m -> new WebModuleExtension());
    }

    /** Marks an extension as changed from its defaults (kept as it is). */
    public void defaultDirtied(Object extension) {
    }
}
