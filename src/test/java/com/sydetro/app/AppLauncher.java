/*
 * Runs the app's launcher screen under Robolectric from a plain main method. main runs the nested
 * Launch class through JUnitCore, prints any failure traces, and exits 0 on success or 1
 * otherwise. Launch finds the launcher activity from the app's launch intent and brings it up. It
 * lets the main looper run for a while, then prints the visible view tree with ids and texts.
 * Finally it renders the screen at 1080x1920 to a PNG and tears the activity down.
 */
package com.sydetro.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app as the host would (not a test): under Robolectric it creates the Application from the manifest, starts the
 * launcher activity, prints the screen's views with their ids and texts, writes a PNG of it (target/screen.png, or the
 * file named by -Dlaunch.png) and exits. Run with -Dsydetro.server=127.0.0.1:PORT (README).
 */
public class AppLauncher {
    public static void main(String[] args) {
        // Running through JUnitCore lets the RobolectricTestRunner annotation set up the Android
        // environment, which a direct call to launch() would not have.
        Result result = new JUnitCore().run(Launch.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            android.content.Context app = RuntimeEnvironment.getApplication();
            // The launch intent comes from the manifest's launcher entry. Without one, the intent
            // is null and getComponent throws, which JUnit reports as a failure.
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            @SuppressWarnings("unchecked")
            Class<Activity> launcher = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() drives the activity through create, start and resume and makes it visible.
            ActivityController<Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
            // The main looper is idled every 50 ms for launch.wait milliseconds (1500 by default),
            // so posted work such as server replies can update the screen before it is captured.
            long until = System.currentTimeMillis() + Long.getLong("launch.wait", 1500L);
            while (System.currentTimeMillis() < until) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            Activity shown = controller.get();
            View root = shown.getWindow().getDecorView();
            System.out.println("Screen: " + shown.getClass().getName());
            print(root, "");
            // Measuring and laying out at an exact 1080x1920 fixes the size of the drawing,
            // whatever size the decor view had before.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            String file = System.getProperty("launch.png", "target/screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 has no effect on the output;
                // try-with-resources closes the file even if compress throws.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("PNG: " + file);
            // Ends the lifecycle in reverse order so the activity's pause, stop and destroy code
            // runs before the process exits.
            controller.pause().stop().destroy();
        }

        private static void print(View view, String indent) {
            // Invisible and gone views are skipped together with their whole subtree.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            // Only positive ids are looked up, because generated and missing ids have no resource
            // entry. name() also returns empty when the lookup throws.
            String id = view.getId() > 0 && view.getResources() != null ? name(view) : "";
            // Any TextView subclass, buttons included, prints its text in quotes.
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    // Each level of depth adds two spaces of indent.
                    print(group.getChildAt(i), indent + "  ");
                }
            }
        }

        private static String name(View view) {
            try {
                return " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                return "";
            }
        }
    }
}
