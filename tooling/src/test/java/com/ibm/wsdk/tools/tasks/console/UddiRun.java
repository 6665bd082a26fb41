/*
 * A stub UDDI registry is started on loopback for the life of one instance, and each call runs a
 * command's main with the registry's publish and inquiry URLs appended, returning what it printed.
 * The server-home property is pointed at a fresh temporary directory; close stops the registry.
 */
package com.ibm.wsdk.tools.tasks.console;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.function.Consumer;

import stubs.uddi.UddiRegistry;

/** A registry on loopback for the UDDI commands, and their console output. */
class UddiRun implements AutoCloseable {
    private final UddiRegistry registry = new UddiRegistry();
    private final String url;

    UddiRun() throws Exception {
        // The value start returns is used as the port, so both API URLs share this base.
        url = "http://127.0.0.1:" + registry.start(0) + "/uddisoap/";
        System.setProperty("wsdk.app.server.home", Files.createTempDirectory("was").toString());
    }

    String run(Consumer<String[]> main, String... args) {
        // The caller's arguments come first and the four URL arguments follow, so every command
        // gets the same endpoints.
        String[] all = new String[args.length + 4];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = "-publishUrl";
        all[args.length + 1] = url + "publishapi";
        all[args.length + 2] = "-inquiryUrl";
        all[args.length + 3] = url + "inquiryapi";
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            main.accept(all);
        } finally {
            // Standard output is put back even when main throws, so later output is not swallowed.
            System.setOut(out);
        }
        return buf.toString();
    }

    @Override
    public void close() {
        registry.stop();
    }
}
