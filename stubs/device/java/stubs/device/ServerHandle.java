/*
 * Part of the device stand-in: starts and stops the backend stand-in (stubs/server) for a run and
 * reads its request log. The server class is looked up by name (system property device.serverClass)
 * so the device builds before and without it; with no server class the device runs against no
 * server and says so.
 */
package stubs.device;

import java.lang.reflect.Method;
import java.nio.file.Path;

final class ServerHandle {
    private final Object server;
    private final String address;

    private ServerHandle(Object server, String address) {
        this.server = server;
        this.address = address;
    }

    static ServerHandle start(Path data) throws Exception {
        String name = System.getProperty("device.serverClass", "stubs.server.StubServer");
        Class<?> c;
        try {
            c = Class.forName(name);
        } catch (ClassNotFoundException e) {
            System.out.println("device: no server stand-in " + name + " on the class path; running without a server");
            return new ServerHandle(null, "http://127.0.0.1:1/");
        }
        Object server = c.getConstructor(Path.class).newInstance(data);
        Object port = call(server, "start");
        if (port == null) {
            port = call(server, "getPort");
        }
        return new ServerHandle(server, "http://127.0.0.1:" + port + "/");
    }

    String address() {
        return address;
    }

    String requestLog() throws Exception {
        if (server == null) {
            return "(no server)";
        }
        Object log = call(server, "getRequestLog");
        return log instanceof Iterable ? String.join("\n", (Iterable<String>) log) : String.valueOf(log);
    }

    void stop() throws Exception {
        if (server != null) {
            call(server, "stop");
        }
    }

    private static Object call(Object target, String method) throws Exception {
        Method m = target.getClass().getMethod(method);
        return m.invoke(target);
    }
}
