/* Stand-in for the application server's J2EE archive framework, which can't be had here: a J2EE module archive with its deployment descriptor, bindings and extensions. */
package com.ibm.etools.commonarchive;

import java.nio.charset.StandardCharsets;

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

    /** Puts the deployment descriptor's text at that URI, in place of a file there. */
    void putDescriptor(String uri, String xml) {
        for (Object file : filterFilesByPrefix(uri))
            remove((File) file);
        addCopy(new File(uri, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8)));
    }

    /** The element with that value, or "" for no value. */
    static String element(String name, Object value) {
        return value == null ? "" : "<" + name + ">" + value + "</" + name + ">";
    }
}
