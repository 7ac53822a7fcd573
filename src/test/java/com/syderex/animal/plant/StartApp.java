/*
 * Boots the app the way the launcher would and prints where it ends up, without asserting
 * anything, so it fails only on an exception or a timeout. The launcher activity is resolved from
 * the manifest, built with the launch intent, and given one looper pass. The test then reports the
 * application class, the screen and whether it is finishing, its texts and the latest dialog's
 * texts, the next started activity, and the path of a PNG of the screen.
 */
package com.syderex.animal.plant;

import static com.syderex.animal.plant.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would: App, then the manifest's launcher activity, with the stub
 * server running; prints the screen it reaches and saves target/screens/start.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server runs before the app starts, so requests made during start-up reach it; the
        // finally block stops it even if a step throws.
        HttpServer server = TestSupport.startServer();
        try {
            App app = App.getContext();
            // Resolves the manifest's launcher activity; with none declared this is null and the
            // next line throws.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // Loads whichever class the manifest names; asSubclass throws if that class is not an
            // Activity.
            Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class), launch).setup().get();
            // One looper pass, so that start-up work posted to the main thread has run before the
            // screen is read.
            waitFor(() -> true);
            System.out.println("App: " + RuntimeEnvironment.getApplication().getClass().getName());
            System.out.println("Screen: " + screen.getClass().getName() + (screen.isFinishing() ? " (finishing)" : ""));
            System.out.println("Shows: " + TestSupport.texts(screen.getWindow().getDecorView()) + " " + TestSupport.dialogTexts());
            // peekNextStartedActivity leaves the intent in the queue, unlike
            // getNextStartedActivity, which consumes it.
            Intent next = shadowOf(app).peekNextStartedActivity();
            System.out.println("Next: " + (next == null ? "none" : next.getComponent().getClassName()));
            // The NATIVE graphics mode on the class makes drawing real, so the PNG shows actual
            // pixels.
            System.out.println("PNG: " + TestSupport.savePng(screen, "start").getAbsolutePath());
        } finally {
            server.stop(0);
        }
    }
}
