/*
 * DelegateClass.main is checked against a real class compiled at test time: the helper compiles
 * Hello, packs it into hello.jar under a server directory, points the server-home properties there
 * and writes a classpath file naming the jar. Hello's main stores its arguments in a system
 * property, so the tests can see whether the delegate ran it and with what. One test expects a run
 * under a base_v7_stub directory; the other expects a base_v5 directory to be refused and named on
 * standard output. The before and after hooks put back the global state both tests change.
 */
package com.ibm.wsdk.delegate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DelegateClassTest {
    @TempDir
    Path dir;

    /**
     * Class path and context loader as they were before the test, since the delegate may change
     * both for the whole JVM.
     */
    private String classPath;
    private ClassLoader contextLoader;

    @BeforeEach
    void save() {
        classPath = System.getProperty("java.class.path");
        contextLoader = Thread.currentThread().getContextClassLoader();
    }

    @AfterEach
    void restore() {
        System.setProperty("java.class.path", classPath);
        Thread.currentThread().setContextClassLoader(contextLoader);
        System.clearProperty("wsdk.app.server.home");
        System.clearProperty("WSDK_HOME");
        System.clearProperty("delegate.args");
    }

    /** A jar under the server home holding class Hello, whose main records its arguments. */
    private Path serverWithHelloJar(String serverDirName) throws Exception {
        // Hello joins its arguments with commas, so a call with "one" and "two" leaves
        // delegate.args as "one,two".
        Path src = Files.writeString(dir.resolve("Hello.java"),
                "public class Hello { public static void main(String[] a) {"
                        + " System.setProperty(\"delegate.args\", String.join(\",\", a)); } }");
        // The compiler returns 0 only when Hello.java compiled, so the jar below cannot be built
        // from a missing class file.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), src.toString()));
        Path server = Files.createDirectories(dir.resolve(serverDirName));
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(server.resolve("hello.jar")))) {
            jar.putNextEntry(new JarEntry("Hello.class"));
            jar.write(Files.readAllBytes(dir.resolve("Hello.class")));
        }
        System.setProperty("wsdk.app.server.home", server.toString());
        System.setProperty("WSDK_HOME", dir.toString());
        // The jar entry is named relative to the server home, which the first test checks by
        // expecting the class path to end in the server directory's hello.jar.
        return Files.writeString(dir.resolve("classpath.txt"), "runtimejar:hello.jar\n");
    }

    @Test
    void runsTheDelegateFromTheListedJarWithTheRemainingArguments() throws Exception {
        Path classpathFile = serverWithHelloJar("base_v7_stub");

        // The first two arguments are the classpath file and the class to run; "one" and "two" are
        // passed on to Hello.
        DelegateClass.main(new String[] {classpathFile.toString(), "Hello", "one", "two"});

        assertEquals("one,two", System.getProperty("delegate.args"));
        assertTrue(System.getProperty("java.class.path").endsWith(dir.resolve("base_v7_stub/hello.jar").toString()));
    }

    @Test
    void refusesAServerThatIsNoSupportedStub() throws Exception {
        Path classpathFile = serverWithHelloJar("base_v5");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            DelegateClass.main(new String[] {classpathFile.toString(), "Hello"});
        } finally {
            System.setOut(out);
        }

        // Null shows Hello's main never ran.
        assertNull(System.getProperty("delegate.args"));
        // The refusal message names the server directory, so the captured output is searched for
        // its path.
        assertTrue(printed.toString().contains(dir.resolve("base_v5").toString()), printed.toString());
    }
}
