package com.sytanix.hainan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import backend.BackendServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Starts the stand-in backend for each test and points the app at it (hainan.server). */
public final class Backend {
    private static BackendServer server;
    private static Application app;

    private Backend() {
    }

    public static synchronized BackendServer start() throws IOException {
        // Each test starts on the seed data: a new test has a new application.
        if (server == null || app != RuntimeEnvironment.getApplication()) {
            if (server != null) {
                server.stop();
            }
            server = BackendServer.start(0);
            app = RuntimeEnvironment.getApplication();
        }
        System.setProperty("hainan.server", "http://127.0.0.1:" + server.port());
        // Plain-HTTP downloads that do not go through OkHttpUtil reach it as a proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** Runs the main looper until the condition holds: the answers come from other threads. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
