/* Stand-in for the application server's J2EE archive framework, which can't be had here: an enterprise archive: its modules, each also a module of its application deployment descriptor,
   written as META-INF/application.xml when the archive is saved. */
package com.ibm.etools.commonarchive;

import com.ibm.ejs.models.base.bindings.applicationbnd.ApplicationBinding;
import com.ibm.etools.application.Application;
import com.ibm.etools.application.Module;
import com.ibm.etools.application.WebModule;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps an Application descriptor in step with the archive's module files: addCopyRef replaces a
 * URI containing a slash with the module's name, adds the module, and registers a WebModule or
 * Module entry under that URI, while remove drops the first matching entry. save rebuilds
 * application.xml from the files and entries, replacing any earlier copy, then writes the zip.
 */
public class EARFile extends ModuleFile {
    private final Application application = new Application();

    public EARFile(String uri) {
        super(uri);
    }

    public Application getDeploymentDescriptor() {
        return application;
    }

    public ApplicationBinding getBindings() {
        return (ApplicationBinding) super.getBindings();
    }

    public List getApplicationClientFiles() {
        return filesOf(ApplicationClientFile.class);
    }

    public List getWARFiles() {
        return filesOf(WARFile.class);
    }

    public List getEJBJarFiles() {
        return filesOf(EJBJarFile.class);
    }

    /** The plain jars of the archive (not modules). */
    public List getArchiveFiles() {
        List<Object> jars = new ArrayList<Object>();
        for (Object file : getFiles())
            if (file instanceof Archive && !(file instanceof ModuleFile))
                jars.add(file);
        return jars;
    }

    public ModuleFile addCopy(ModuleFile module) {
        addCopyRef(module);
        return module;
    }

    public ModuleRef addCopyRef(ModuleFile module) {
        if (module.getURI().contains("/"))
            module.setURI(module.getName());
        super.addCopy(module);
        Module entry = module instanceof WARFile ? new WebModule() : new Module();
        entry.setUri(module.getURI());
        entry.setApplication(application);
        return new ModuleRef(module, entry);
    }

    public void remove(File file) {
        super.remove(file);
        Module entry = application.getFirstModule(file.getURI());
        if (entry != null)
            entry.setApplication(null);
    }

    public void save() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<application>\n  <display-name>")
                .append(application.getDisplayName()).append("</display-name>\n");
        for (Object file : getFiles()) {
            String uri = ((File) file).getURI();
            if (file instanceof WARFile) {
                WebModule module = (WebModule) application.getFirstModule(uri);
                xml.append("  <module><web><web-uri>").append(uri).append("</web-uri><context-root>")
                        .append(module == null ? "" : module.getContextRoot()).append("</context-root></web></module>\n");
            } else if (file instanceof ModuleFile) {
                String kind = file instanceof EJBJarFile ? "ejb" : "java";
                xml.append("  <module><").append(kind).append('>').append(uri).append("</").append(kind).append("></module>\n");
            }
        }
        for (Object file : filterFilesByPrefix("META-INF/application.xml"))
            super.remove((File) file);
        super.addCopy(new File("META-INF/application.xml", xml.append("</application>\n").toString().getBytes(StandardCharsets.UTF_8)));
        super.save();
    }

    private List filesOf(Class<?> type) {
        List<Object> files = new ArrayList<Object>();
        for (Object file : getFiles())
            if (type.isInstance(file))
                files.add(file);
        return files;
    }
}
