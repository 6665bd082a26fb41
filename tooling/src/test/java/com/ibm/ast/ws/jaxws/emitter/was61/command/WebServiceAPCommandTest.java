/*
 * Runs the wsgen command over one bean with fixed output, classpath and source settings, then
 * checks the argument array that reached the wrapper and the status the command builds from the
 * wrapper's result and printed output.
 */
package com.ibm.ast.ws.jaxws.emitter.was61.command;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ast.ws.jaxws.emitter.messages.Messages;

import java.io.File;
import java.lang.reflect.Field;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;

class WebServiceAPCommandTest {
    private static WebServiceAPCommand command(boolean extension) {
        WebServiceAPCommand command = new WebServiceAPCommand();
        command.setJavaBeanName("com.example.Quote");
        command.setOutputSrcLocation("out");
        command.setProjectClasspath("bin");
        command.setSourcePath("src");
        command.setAddExtension(extension);
        return command;
    }

    /**
     * lastArgs is package-private in the wrapper's package, so it is read by reflection with
     * access forced; it holds only the arguments of the latest run.
     */
    private static String[] wsgenArgs() throws Exception {
        Field f = Class.forName("com.ibm.ast.ws.jaxws.emitter.command.WebServiceAPWrapper").getDeclaredField("lastArgs");
        f.setAccessible(true);
        return (String[]) f.get(null);
    }

    @Test
    void runsWsgenOverTheBeanWithTheProjectClasspath() throws Exception {
        IStatus status = command(false).execute(null, null);
        assertEquals(IStatus.OK, status.getSeverity());
        // The classpath is the project classpath followed by the output location, joined with the
        // platform's path separator, and the output location serves for both generated classes and
        // sources.
        assertArrayEquals(new String[] { "-cp", "bin" + File.pathSeparator + "out", "com.example.Quote", "-d", "out", "-s", "out",
                "-keep", "-verbose" }, wsgenArgs());
    }

    @Test
    void warningOfWsgenCarriesItsOutput() throws Exception {
        IStatus status = command(true).execute(null, null);
        // With the extension flag on, "-extension" comes first, ahead of "-cp".
        assertEquals("-extension", wsgenArgs()[0]);
        assertEquals(IStatus.WARNING, status.getSeverity());
        assertEquals(Messages.MSG_WARN_WSGEN, status.getMessage());
        // The warning's first child carries the text the wrapper printed.
        assertTrue(status.getChildren()[0].getMessage().contains("generating com.example.Quote"));
    }
}
