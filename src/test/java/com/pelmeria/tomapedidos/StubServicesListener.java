package com.pelmeria.tomapedidos;

import java.io.File;
import java.net.Socket;

import org.json.JSONObject;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-in SOAP services once for the whole test run, in a JVM of their own (as the
 * real services are; Robolectric's security providers stay out of the server's TLS); the hosts
 * file and trust store given to the test JVM point the app's host names at them.
 */
public class StubServicesListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        String classPath = "target/test-classes" + File.pathSeparator
                + new File(JSONObject.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classPath,
                "stubserver.StubServer", "443", "stubs/server/data.json").inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 200; i++) {
            try (Socket ignored = new Socket("127.0.0.1", 443)) {
                return;
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("The stand-in services did not start");
    }
}
