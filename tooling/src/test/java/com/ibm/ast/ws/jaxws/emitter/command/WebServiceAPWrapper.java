/*
 * Records the arguments of its latest run in a static field, prints the bean name to the stream it
 * was built with, and turns a "-extension" argument into a warning status that getStatus returns.
 */
package com.ibm.ast.ws.jaxws.emitter.command;

import com.sun.mirror.apt.AnnotationProcessorEnvironment;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/** The server runtime's wsgen wrapper, as the command loads it: reports what it was asked to do. */
public class WebServiceAPWrapper {
    static String[] lastArgs;
    private final PrintStream out;
    private IStatus status = Status.OK_STATUS;

    public WebServiceAPWrapper(OutputStream out, String tool, String bean, String sourcePath, AnnotationProcessorEnvironment env) {
        this.out = new PrintStream(out, true);
    }

    public void run(String[] args) {
        lastArgs = args;
        // The bean is the seventh argument from the end: among "-cp", classpath, bean, "-d", out,
        // "-s", out, "-keep", "-verbose" that is index 2, and index 3 once "-extension" is put in
        // front.
        out.print("generating " + args[args.length - 7]);
        if (Arrays.asList(args).contains("-extension")) {
            System.err.print("extension used");
            status = new Status(IStatus.WARNING, "wsgen", "non-standard extension");
        }
    }

    public IStatus getStatus() {
        return status;
    }
}
