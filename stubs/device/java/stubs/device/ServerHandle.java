/*
 * Part of the device stand-in: starts and stops the backend stand-in (stubs/server,
 * stubs.server.StubServer) for a run and prints its request log. The server is reached by name so
 * the device builds on its own; without the server on the class path the device runs with no
 * server and says so.
 */
package stubs.device;

import java.io.PrintStream;
import java.nio.file.Path;

final class ServerHandle {
    private final Object server;
    private final String address;

    private ServerHandle(Object server, String address) {
        this.server = server;
        this.address = address;
    }

    static ServerHandle start(Path data) throws Exception {
        Class<?> c;
        try {
            c = Class.forName("stubs.server.StubServer");
        } catch (ClassNotFoundException e) {
            System.out.println("device: no server stand-in (stubs.server.StubServer) on the class path; running without a server");
            return new ServerHandle(null, "http://127.0.0.1:1");
        }
        Object server = c.getConstructor(Path.class, int.class).newInstance(data, 0);
        c.getMethod("start").invoke(server);
        return new ServerHandle(server, (String) c.getMethod("getUrl").invoke(server));
    }

    String address() {
        return address;
    }

    void printRequestLog(PrintStream out) throws Exception {
        if (server == null) {
            out.println("(no server)");
            return;
        }
        server.getClass().getMethod("printLog", PrintStream.class).invoke(server, out);
    }

    void stop() throws Exception {
        if (server != null) {
            server.getClass().getMethod("stop").invoke(server);
        }
    }
}
