/*
 * Stand-in for the phone and its user: the handheld device the app runs on, here Robolectric.
 * main starts the backend stand-in (stubs/server) on 127.0.0.1 with a data folder, then runs
 * DeviceSession under Robolectric, which boots the app from its manifest (Application, then the
 * launcher activity) and plays a script of user steps, one a line (see DeviceSession). After each
 * step it prints the visible screen and writes a PNG screenshot; at the end it prints the
 * server's request log.
 *
 * usage: Device <script file> <data folder> [<output folder>]
 */
package stubs.device;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubs.server.StubServer;

public final class Device {
    private Device() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: Device <script file> <data folder> [<output folder>]");
            System.exit(2);
        }
        Path script = Paths.get(args[0]).toAbsolutePath();
        Path data = Paths.get(args[1]).toAbsolutePath();
        Path out = Paths.get(args.length > 2 ? args[2] : "target/device").toAbsolutePath();
        out.toFile().mkdirs();
        StubServer server = new StubServer(data, 0).start();
        System.setProperty("device.script", script.toString());
        System.setProperty("device.out", out.toString());
        System.setProperty("device.server", server.getUrl());
        // A spinner tells its listener of a selection after layout, as on a device (not inside setSelection).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        System.out.println("server: " + server.getUrl() + " data " + data);
        Result result;
        try {
            result = new JUnitCore().run(DeviceSession.class);
        } finally {
            System.out.println("== server request log");
            server.printLog(System.out);
            server.stop();
        }
        for (Failure f : result.getFailures()) {
            System.out.println("device: " + f.getMessage());
            if (!(f.getException() instanceof AssertionError)) {
                System.out.println(f.getTrace());
            }
        }
        System.out.println("screenshots: " + out + File.separator);
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
