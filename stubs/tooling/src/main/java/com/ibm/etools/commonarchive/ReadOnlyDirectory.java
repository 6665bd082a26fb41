/* Stand-in for the application server's J2EE archive framework, which can't be had here: a folder on disk read as an archive. */
package com.ibm.etools.commonarchive;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class ReadOnlyDirectory extends Archive {
    private final List<File> files = new ArrayList<File>();

    /** Reads every file under the folder, its URI relative to the folder. */
    public ReadOnlyDirectory(String folder) throws IOException {
        super(folder);
        Path root = Paths.get(folder);
        try (Stream<Path> paths = Files.walk(root)) {
            for (Path path : (Iterable<Path>) paths.filter(Files::isRegularFile).sorted()::iterator)
                files.add(new File(root.relativize(path).toString().replace('\\', '/'), Files.readAllBytes(path)));
        }
    }

    public List getFilesRecursive() {
        return files;
    }
}
