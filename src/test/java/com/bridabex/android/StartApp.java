package com.bridabex.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import stubs.server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not a test Surefire runs): it starts the stub servers; Robolectric, the app's host here, creates
 * BridaBexApp, launches the launcher activity as the launcher does and follows the activities it
 * starts until one stays; that screen goes to target/screenshots/start.png and its name is printed.
 * -Dtap=<view id name> taps that view on the screen landed on (a user's choice) and follows again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        // the host's part: Robolectric's StatFs reports no free space, which sizes Glide's disk cache 0 and fails every
        // image load; the app's storage has room, as on a device
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 100_000, 100_000);
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        String tap = System.getProperty("tap");
        if (tap != null && !tap.isEmpty()) {
            screen.findViewById(app.getResources().getIdentifier(tap, "id", app.getPackageName())).performClick();
            screen = follow(null);
        }
        File png = new File("target/screenshots/start.png");
        png.getParentFile().mkdirs();
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // an image's cross-fade (Glide's) starts at its first draw: a device's later frames show the image
        root.draw(new Canvas(bitmap));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Landed on " + screen.getClass().getSimpleName() + " (" + png + ")");
    }

    /**
     * Starts intent (if any), then the activities started after it, until a started one stays
     * unfinished and starts no other for 10 s of the app's time (the splash waits up to 7 s for
     * remote config); returns that one (the last visible activity).
     */
    public static Activity follow(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity current = null;
        for (int wait = 0; wait < 400; wait++) {
            if (intent != null) {
                current = launch(intent);
                wait = 0;
            }
            idle();
            intent = shadowOf(app).getNextStartedActivity();
            if (intent == null && current != null && !current.isFinishing() && wait > 100) {
                return current;
            }
            if (intent == null) {
                // time passes: background work finishes, timeouts (remote config: 7 s) run
                Thread.sleep(10);
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
        }
        throw new IllegalStateException("the app did not settle on a screen");
    }

    /** Creates, starts and resumes the activity the explicit intent names. */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (the app's worker threads go on meanwhile) until done holds, for up to 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
