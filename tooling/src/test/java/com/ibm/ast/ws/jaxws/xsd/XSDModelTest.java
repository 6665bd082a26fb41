/*
 * Writes small schemas that include each other into a temporary folder, builds the model from one
 * of them, and checks how schema URIs are assigned to utility projects and how the include graph
 * is recorded.
 */
package com.ibm.ast.ws.jaxws.xsd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XSDModelTest {
    @TempDir
    Path dir;

    /**
     * Each schema has target namespace urn:t, one include per listed name, and one element named
     * by the file's first letter.
     */
    private void schema(String name, String... includes) throws Exception {
        StringBuilder sb = new StringBuilder("<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:t'>");
        for (String include : includes)
            sb.append("<xsd:include schemaLocation='").append(include).append("'/>");
        Files.writeString(dir.resolve(name), sb.append("<xsd:element name='").append(name.charAt(0)).append("' type='xsd:string'/></xsd:schema>").toString());
    }

    /** file:/dir/name, the form the workspace gives a file's location in */
    private URI uri(String name) {
        return dir.resolve(name).toFile().toURI();
    }

    @Test
    void schemasOnACycleShareOneUtilityProject() throws Exception {
        // a and b include each other and form a cycle, while c, included by a, includes nothing.
        schema("a.xsd", "b.xsd", "c.xsd");
        schema("b.xsd", "a.xsd");
        schema("c.xsd");
        XSDModel model = new XSDModel(uri("a.xsd"), "p");
        model.buildModel();

        Map<String, String> projects = model.getUriToProjectMap();
        String a = uri("a.xsd").toString(), b = uri("b.xsd").toString(),
                c = uri("c.xsd").toString();
        assertEquals(3, projects.size());
        assertEquals(projects.get(a), projects.get(b));
        // The shared project is named from the prefix, "Utility" and the base name of either
        // member of the cycle, so both names are accepted.
        assertTrue(projects.get(a).equals("pUtilitya") || projects.get(a).equals("pUtilityb"));
        assertEquals("pUtilityc", projects.get(c));
        assertNotEquals(projects.get(a), projects.get(c));
        // The graph is keyed by URI string, and a's entry lists c as a dependency.
        assertTrue(model.getDependenciesGraph().get(a).containsKey(c));
    }
}
