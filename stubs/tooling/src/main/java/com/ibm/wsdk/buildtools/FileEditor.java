/* Stand-in for the web services toolkit's build-tools file editor, which can't be had here: replaces
   every occurrence of a text in each of the given files. */
package com.ibm.wsdk.buildtools;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FileEditor {
    public void editFiles(String find, String replace, String[] fileNames) throws IOException {
        for (String fileName : fileNames) {
            Path file = Paths.get(fileName);
            String text = new String(Files.readAllBytes(file), Charset.defaultCharset());
            Files.write(file, text.replace(find, replace).getBytes(Charset.defaultCharset()));
        }
    }
}
