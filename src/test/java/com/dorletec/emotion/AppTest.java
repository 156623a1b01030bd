/*
 * Gives subclasses per-test server and app fields plus helpers for the paused main looper:
 * settle() waits in real time for background threads, and advance() moves the looper clock for
 * delayed posts.
 */
package com.dorletec.emotion;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.dorletec.emotion.server.EmotionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Starts the stand-in server for each test and points the app's setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected EmotionServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, so tests never clash over a fixed one.
        server = EmotionServer.start(0);
        System.setProperty("emotion.server", server.url());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Lets background work (HTTP calls) finish and runs what it posts to the main thread. */
    protected static void settle() throws InterruptedException {
        // 75 rounds of 20 ms give background threads about 1.5 s of real time, with main-thread
        // posts run between sleeps.
        for (int i = 0; i < 75; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle runs whatever the final sleep let background work post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
