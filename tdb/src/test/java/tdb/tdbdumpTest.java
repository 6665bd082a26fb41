/*
 * Loads five quads into a fresh TDB store, seeds the shared XMLS folder with a stale file, runs
 * the dump, and checks that the folder then holds exactly the four graph files the name rules
 * select, each as RDF/XML.
 */
package tdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class tdbdumpTest {

    @Test
    void writesEachNamedGraphToTheFileItsNameSelects() throws Exception {
        Path dir = Files.createTempDirectory("tdb");
        // Four graph names match a rule of the dump; the fifth, under /other/, matches none and
        // must produce no file.
        Path quads = Files.writeString(dir.resolve("data.nq"),
                "<urn:s> <urn:p> \"features\" <http://host/rclagent_resources/features/1> .\n"
                + "<urn:s> <urn:p> \"server\" <http://host/rclagent_resources/licenseServer/1> .\n"
                + "<urn:s> <urn:p> \"usage\" <http://host/rclagent_resources/usage/1> .\n"
                + "<urn:s> <urn:p> \"groups\" <http://host/groupsInfo/1> .\n"
                + "<urn:s> <urn:p> \"other\" <http://host/other/1> .\n");
        String loc = dir.resolve("DB").toString();
        tdbloader.main("--loc", loc, quads.toString());
        // The stale file shows that the dump empties an existing folder before it writes.
        new File("XMLS").mkdir();
        new File("XMLS/stale.xml").createNewFile();

        tdbdump.main("--loc", loc);

        String[] names = new File("XMLS").list();
        Arrays.sort(names);
        assertEquals(4, names.length, Arrays.toString(names));
        // After sorting, every 000File- name comes before File-, since the digit 0 sorts before F.
        assertTrue(names[0].startsWith("000File-features") && names[1].startsWith("000File-groupsInfo")
                && names[2].startsWith("000File-licenseServer") && names[3].startsWith("File-"), Arrays.toString(names));
        for (String name : names) {
            assertTrue(Files.readString(Path.of("XMLS", name)).contains("rdf:RDF"), name);
        }
    }
}
