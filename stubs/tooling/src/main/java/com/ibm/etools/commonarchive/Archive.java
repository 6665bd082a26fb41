/* Stand-in for the application server's J2EE archive framework, which can't be had here: an archive of files, written as a zip (a module as an entry of its own) to the path its URI names. */
package com.ibm.etools.commonarchive;

import com.ibm.etools.archive.ArchiveManifest;
import com.ibm.etools.archive.exception.DuplicateObjectException;
import com.ibm.etools.archive.exception.SaveFailureException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class Archive extends File {
    private final EList<File> files = new BasicEList<File>();
    private final ArchiveManifest manifest = new ArchiveManifest();

    public Archive(String uri) {
        super(uri, null);
    }

    public EList getFiles() {
        return files;
    }

    public ArchiveManifest getManifest() {
        return manifest;
    }

    /** A copy of the file; a folder read as an archive adds a copy of each of its files. */
    public File addCopy(File file) {
        if (file instanceof ReadOnlyDirectory) {
            for (Object held : ((ReadOnlyDirectory) file).getFilesRecursive())
                addCopy((File) held);
            return file;
        }
        for (File held : files)
            if (held.getURI().equals(file.getURI()))
                throw new DuplicateObjectException(file.getURI());
        File copy = file instanceof Archive ? file : new File(file.getURI(), file.content);
        copy.setContainer(this);
        files.add(copy);
        return copy;
    }

    public void remove(File file) {
        files.remove(file);
        file.setContainer(null);
    }

    public List filterFilesByPrefix(String prefix) {
        List<File> matches = new ArrayList<File>();
        for (File file : files)
            if (file.getURI().startsWith(prefix))
                matches.add(file);
        return matches;
    }

    public void save() {
        try {
            Files.write(Paths.get(getURI()), bytes());
        } catch (IOException e) {
            throw new SaveFailureException(getURI() + ": " + e.getMessage());
        }
    }

    public void close() {
    }

    byte[] bytes() throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (JarOutputStream out = new JarOutputStream(zip)) {
            if (!manifest.getMainAttributes().isEmpty()) {
                out.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
                manifest.write(out);
            }
            for (File file : files) {
                out.putNextEntry(new ZipEntry(file instanceof Archive ? file.getName() : file.getURI()));
                out.write(file.bytes());
            }
        }
        return zip.toByteArray();
    }
}
