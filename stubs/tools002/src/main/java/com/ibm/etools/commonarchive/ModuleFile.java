/* Stand-in for the application server's J2EE archive framework, which can't be had here: a J2EE module archive with its deployment descriptor, bindings and extensions. */
package com.ibm.etools.commonarchive;

public abstract class ModuleFile extends Archive {
    private Object bindings;

    protected ModuleFile(String uri) {
        super(uri);
    }

    public Object getBindings() {
        return bindings;
    }

    public void setBindings(Object bindings) {
        this.bindings = bindings;
    }

    public void setExtensions(Object extensions) {
    }
}
