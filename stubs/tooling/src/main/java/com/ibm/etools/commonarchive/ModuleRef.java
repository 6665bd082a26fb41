/* Stand-in for the application server's J2EE archive framework, which can't be had here: the reference of an enterprise archive to one of its modules. */
package com.ibm.etools.commonarchive;

import com.ibm.etools.application.Module;

public class ModuleRef {
    private final ModuleFile file;
    private final Module module;

    ModuleRef(ModuleFile file, Module module) {
        this.file = file;
        this.module = module;
    }

    public void setURI(String uri) {
        file.setURI(uri);
        module.setUri(uri);
    }
}
