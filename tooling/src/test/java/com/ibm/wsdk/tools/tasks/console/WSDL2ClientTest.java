/*
 * WSDL2Client is checked end to end on Quote.wsdl. Each command runs in a JVM of its own against a
 * stub server home with empty proxy settings. The first test generates an application client
 * project, compiles it with the generated build script, then packs it into an EAR and checks the
 * jar's manifest and entries. The second generates a servlet client, compiles its sources in
 * process and deploys the EAR, then reads the web.xml in its WAR. A client type the task does not
 * accept is expected to throw WSDKException.
 */
package com.ibm.wsdk.tools.tasks.console;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarInputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client command on a small WSDL: the client project, then, once compiled, its EAR. */
class WSDL2ClientTest {
    @TempDir
    Path dir;

    @Test
    void generatesTheClientProjectThenPacksItsCompiledClassesIntoAnEar() throws Exception {
        // the application server's home and the toolkit's settings (no proxy)
        Path home = Files.createDirectories(dir.resolve("base_v7_stub/properties"));
        // Both proxy keys are present but empty.
        Files.write(home.resolve("wsdk.properties"), "http.proxyhost=\nhttp.proxyport=\n".getBytes());
        String wsdl = Paths.get(getClass().getResource("Quote.wsdl").toURI()).toString();
        // The project path holds a space, so every step below must cope with it.
        Path project = dir.resolve("my clients/quoteapp");

        wsdl2Client(home.getParent(), "-project", project.toString(), "-clientType", "application", "-genMain", "QuoteApp", wsdl);
        Path clientSide = project.resolve("client-side");
        Path sources = clientSide.resolve("com/acme/quote");
        // The locator carries the service address from the WSDL.
        assertTrue(Files.readString(sources.resolve("QuoteServiceLocator.java")).contains("http://localhost:9080/quote/services/Quote"));
        assertTrue(Files.readString(sources.resolve("QuoteApp.java")).contains("QuoteService service"));
        assertTrue(Files.readString(clientSide.resolve("META-INF/webservicesclient.xml")).contains("<wsdl-file>META-INF/wsdl/Quote.wsdl</wsdl-file>"));
        assertTrue(Files.exists(clientSide.resolve("META-INF/ibm-webservicesclient-bnd.xmi")));
        // The client type given on the command line is kept in the project's .client file.
        assertEquals("application", PropertiesUtil.readProperty(project.resolve(".client").toString()).getProperty("client.type"));

        // the generated build script compiles the sources
        Process build = new ProcessBuilder("sh", "buildclient.sh").directory(clientSide.toFile()).inheritIO().start();
        assertEquals(0, build.waitFor());
        assertTrue(Files.exists(sources.resolve("QuoteApp.class")));

        // The second run takes the project directory and the main class rather than a WSDL.
        wsdl2Client(home.getParent(), "-createEar", "QuoteApp", "-clientType", "application", "-main", "com.acme.quote.QuoteApp", project.toString());
        try (ZipFile ear = new ZipFile(clientSide.resolve("QuoteApp.ear").toFile())) {
            assertTrue(new String(ear.getInputStream(ear.getEntry("META-INF/application.xml")).readAllBytes())
                    .contains("<module><java>quoteapp.jar</java></module>"));
            try (JarInputStream jar = new JarInputStream(new ByteArrayInputStream(ear.getInputStream(ear.getEntry("quoteapp.jar")).readAllBytes()))) {
                assertEquals("com.acme.quote.QuoteApp", jar.getManifest().getMainAttributes().getValue("Main-Class"));
                // Entries are read until getNextJarEntry returns null; the IOException is rethrown
                // unchecked because the supplier may not throw it.
                String entries = Stream.generate(() -> {
                    try {
                        return jar.getNextJarEntry();
                    } catch (java.io.IOException e) {
                        throw new IllegalStateException(e);
                    }
                }).takeWhile(e -> e != null).map(e -> e.getName()).collect(Collectors.joining(" "));
                assertTrue(entries.contains("com/acme/quote/QuoteApp.class"), entries);
                assertTrue(entries.contains("META-INF/wsdl/Quote.wsdl"), entries);
                // The jar holds compiled classes and the WSDL but no source files.
                assertTrue(!entries.contains(".java"), entries);
            }
        }
    }

    @Test
    void deploysAServletClientWhoseWarMapsTheServlet() throws Exception {
        Path home = Files.createDirectories(dir.resolve("base_v7_stub/properties"));
        Files.write(home.resolve("wsdk.properties"), "http.proxyhost=\nhttp.proxyport=\n".getBytes());
        Path project = dir.resolve("quoteweb");
        wsdl2Client(home.getParent(), "-project", project.toString(), "-clientType", "servlet", "-genMain", "QuoteServlet",
                Paths.get(getClass().getResource("Quote.wsdl").toURI()).toString());
        try (Stream<Path> java = Files.list(project.resolve("client-side/com/acme/quote"))) {
            // Sources are compiled against the test class path, which is enough for the generated
            // servlet.
            String[] args = Stream.concat(Stream.of("-cp", System.getProperty("java.class.path")), java.map(Path::toString)).toArray(String[]::new);
            assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args));
        }

        wsdl2Client(home.getParent(), "-createEar", "QuoteWeb", "-clientType", "servlet", "-main", "com.acme.quote.QuoteServlet", "-deploy", project.toString());
        // With -deploy the EAR is written to installableApps beside the properties directory,
        // inside base_v7_stub.
        try (ZipFile ear = new ZipFile(home.resolveSibling("installableApps/QuoteWeb.ear").toFile());
                ZipInputStream war = new ZipInputStream(ear.getInputStream(ear.getEntry("quoteweb.war")))) {
            ZipEntry entry = war.getNextEntry();
            // The WAR is scanned one entry at a time; the loop ends on web.xml or on null past the
            // last entry.
            while (entry != null && !entry.getName().equals("WEB-INF/web.xml"))
                entry = war.getNextEntry();
            assertNotNull(entry, "the WAR holds no WEB-INF/web.xml");
            String webXml = new String(war.readAllBytes());
            // The servlet name is the class name with dots turned into underscores, and the same
            // name is mapped under servlet-client/QuoteServlet.
            assertTrue(webXml.contains("<servlet-name>com_acme_quote_QuoteServlet</servlet-name><servlet-class>com.acme.quote.QuoteServlet</servlet-class>"), webXml);
            assertTrue(webXml.contains("<servlet-mapping><servlet-name>com_acme_quote_QuoteServlet</servlet-name><url-pattern>servlet-client/QuoteServlet</url-pattern></servlet-mapping>"), webXml);
        }
    }

    /** Runs the command in a JVM of its own, as from its start script. */
    static void wsdl2Client(Path serverHome, String... args) throws Exception {
        // The child uses this JVM's java binary and class path, and the server home is passed as a
        // system property.
        List<String> command = new ArrayList<String>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dwsdk.app.server.home=" + serverHome, WSDL2Client.class.getName()));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).inheritIO().start();
        // The command must exit with 0.
        assertEquals(0, process.waitFor());
    }

    @Test
    void unknownClientTypeIsRefused() {
        // An applet client type is expected to fail with WSDKException, whether from the
        // constructor or from execute.
        assertThrows(WSDKException.class, () -> new ClientInstantiateModelTask(null,
                new String[] { "-project", dir.toString(), "-clientType", "applet", "-genMain", "A", "x.wsdl" }).execute(null));
    }
}
