package com.zenmerel.chinese;

import android.app.Activity;

import localserver.LocalServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app as Android would (the Application of the manifest, then its MAIN/LAUNCHER activity),
 * follows the activities it starts and prints each screen reached with its visible texts.
 * Not a test (surefire's default names skip it); run:
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.tap=Agree]
 * start.tap: texts the user taps, comma-separated, in order (e.g. "Agree" or "Decline" on the privacy dialog).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static LocalServer server;

    /** The app's servers: the local replacement, reached through the host setting, up before the app starts. */
    @BeforeClass
    public static void servers() {
        server = LocalServer.start(0);
        System.setProperty("config.key.holder", "*.example");
        System.setProperty("config.value.holder", server.baseUrl());
    }

    @Test
    public void start() {
        String tap = System.getProperty("start.tap", "");
        List<String> taps = tap.isEmpty() ? new ArrayList<>() : Arrays.asList(tap.split(","));
        AppHost host = new AppHost().print(System.out::println).tap(taps);
        System.out.println("== app: " + host.app.getClass().getName() + ", servers: " + server.baseUrl());
        host.start(host.launchIntent());
        List<String> alive = new ArrayList<>();
        for (Activity a : host.alive()) alive.add(a.getClass().getSimpleName());
        System.out.println("== end: " + (alive.isEmpty() ? "the app closed" : "alive " + alive));
        server.stop();
    }
}
