/* Stand-in for the application server's J2EE archive framework, which can't be had here: the archive factory; an enterprise archive is opened with the files and modules its zip holds. */
package com.ibm.etools.commonarchive.impl;

import com.ibm.etools.archive.exception.OpenFailureException;
import com.ibm.etools.commonarchive.ApplicationClientFile;
import com.ibm.etools.commonarchive.Archive;
import com.ibm.etools.commonarchive.CommonarchiveFactory;
import com.ibm.etools.commonarchive.EARFile;
import com.ibm.etools.commonarchive.EJBComponent;
import com.ibm.etools.commonarchive.EJBJarFile;
import com.ibm.etools.commonarchive.File;
import com.ibm.etools.commonarchive.ReadOnlyDirectory;
import com.ibm.etools.commonarchive.WARFile;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CommonarchiveFactoryImpl implements CommonarchiveFactory {
    private static final CommonarchiveFactoryImpl ACTIVE = new CommonarchiveFactoryImpl();

    public static CommonarchiveFactory getActiveFactory() {
        return ACTIVE;
    }

    public EARFile createEARFileInitialized(String uri) {
        return new EARFile(uri);
    }

    public EARFile openEARFile(String uri) {
        EARFile ear = new EARFile(uri);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(uri))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                String name = entry.getName();
                // Each .war or .jar entry becomes an empty module holding only its name, and its
                // bytes are skipped; any .jar counts as an EJB module. The archive framework
                // instead opens nested modules with their contents.
                if (name.endsWith(".war"))
                    ear.addCopyRef(new WARFile(name));
                else if (name.endsWith(".jar"))
                    ear.addCopyRef(new EJBJarFile(name));
                else if (!entry.isDirectory() && !name.equals("META-INF/MANIFEST.MF"))
                    ear.addCopy(new File(name, in.readAllBytes()));
            }
        } catch (IOException e) {
            throw new OpenFailureException(uri + ": " + e.getMessage());
        }
        return ear;
    }

    /** An EJB module from its jar: one with META-INF/ejb-jar.xml. */
    public EJBJarFile openEJBJarFile(String path) {
        Archive jar = openArchive(path);
        if (jar.filterFilesByPrefix("META-INF/ejb-jar.xml").isEmpty())
            throw new OpenFailureException(path + " is not an EJB module");
        // The new module's descriptor model starts empty and is not filled from the jar's
        // ejb-jar.xml, unlike the archive framework.
        EJBJarFile ejbJar = new EJBJarFile(path);
        for (Object file : jar.getFiles())
            ejbJar.addCopy((File) file);
        return ejbJar;
    }

    /** A jar with the files it holds. */
    public Archive openArchive(String path) {
        Archive jar = new Archive(path);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(path))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry())
                if (!entry.isDirectory() && !entry.getName().equals("META-INF/MANIFEST.MF"))
                    jar.addCopy(new File(entry.getName(), in.readAllBytes()));
        } catch (IOException e) {
            throw new OpenFailureException(path + ": " + e.getMessage());
        }
        return jar;
    }

    public EJBJarFile createEJBJarFileInitialized(String uri) {
        return new EJBJarFile(uri);
    }

    public WARFile createWARFileInitialized(String uri) {
        return new WARFile(uri);
    }

    public ApplicationClientFile createApplicationClientFileInitialized(String uri) {
        return new ApplicationClientFile(uri);
    }

    public ReadOnlyDirectory openReadOnlyDirectory(String folder) throws IOException {
        return new ReadOnlyDirectory(folder);
    }

    public EJBComponent createEJBComponent() {
        return new EJBComponent();
    }
}
