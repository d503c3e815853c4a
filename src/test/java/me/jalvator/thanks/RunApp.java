/*
 * Starts the backend server as a child JVM on the same classpath, passing the TLS directory and
 * backend IP through, and polls port 443 on that IP every 100 ms, up to 100 times (about 10 s). It
 * then runs AppSession through JUnitCore with plain-text output. The server is destroyed in
 * finally, so it stops even if the run throws, and the process exits with 0 only when every test
 * passed.
 */
package me.jalvator.thanks;

import java.io.File;
import java.net.Socket;

import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start command's launcher: starts the replacement server (stubs/server) as its own process,
 * then runs the app from its manifest in Robolectric (AppSession) and stops the server again.
 */
public final class RunApp {
    private RunApp() { }

    public static void main(String[] args) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process server = new ProcessBuilder(java, "-Dtest.tls.dir=" + System.getProperty("test.tls.dir"),
                "-Dbackend.ip=" + System.getProperty("backend.ip", "127.0.0.1"),
                "-cp", System.getProperty("java.class.path"), "backend.BackendServer").inheritIO().start();
        boolean ok = false;
        try {
            // If the port never opens, the loop simply ends and the run goes ahead anyway.
            for (int i = 0; i < 100 && !listening(); i++) {
                Thread.sleep(100);
            }
            JUnitCore core = new JUnitCore();
            core.addListener(new TextListener(System.out));
            Result result = core.run(AppSession.class);
            ok = result.wasSuccessful();
        } finally {
            server.destroy();
        }
        System.exit(ok ? 0 : 1);
    }

    private static boolean listening() {
        // Any failure to connect counts as not yet listening, and a successful socket is closed at
        // once.
        try (Socket socket = new Socket(System.getProperty("backend.ip", "127.0.0.1"), 443)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
