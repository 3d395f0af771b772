/*
 * Boots the app from its launcher intent twice against the backend and follows each activity it
 * starts, up to a fixed number of screens. For each screen it prints the visible texts. Each
 * screen is set up and the main looper idled, and a splash is waited on before its texts are read.
 * The next intent is whatever the activity started. visibleTexts and collect also serve other
 * tests to read what a screen shows.
 */
package com.talrerel.osmose.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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

/**
 * Starts the app headless: boots it under Robolectric from the manifest's launcher, follows the
 * activities it starts and prints what each screen shows. Run by main() (see README), not by surefire.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    /**
     * Bounds the chain of screens so that activities starting one another in a loop still end the
     * run.
     */
    static final int MAX_SCREENS = 6;

    @Test public void launch() throws Exception {
        backend.BackendStandIn backend = TestBackend.start();
        System.out.println("backend stand-in at " + backend.baseUrl());
        // The second start finds the cache downloaded by the first one.
        for (int start = 1; start <= 2; start++) {
            System.out.println("== start " + start);
            launchOnce();
            System.out.println("   (backend requests so far: " + backend.requests() + ")");
        }
        backend.stop();
    }

    private void launchOnce() throws Exception {
        // Each start binds a fresh CacheService, so the second start does not reuse the service
        // set up for the first.
        TestBackend.bindNewService();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (int screen = 0; intent != null && screen < MAX_SCREENS; screen++) {
            // The activity class is loaded by the name in the intent's component; a name that is
            // not an Activity fails in asSubclass.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            TestBackend.awaitStartup(c.get());
            System.out.println("== screen " + (screen + 1) + ": " + cls.getSimpleName());
            for (String text : visibleTexts(c.get().getWindow().getDecorView())) System.out.println("   " + text);
            // Null when the screen started nothing, which ends the loop.
            intent = shadowOf(c.get()).getNextStartedActivity();
        }
    }

    /** The texts of the visible TextViews below [view], in layout order. */
    public static java.util.List<String> visibleTexts(View view) {
        java.util.List<String> out = new java.util.ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View v, java.util.List<String> out) {
        // GONE and INVISIBLE views are skipped together with their whole subtree, and empty texts
        // are left out. The list is in depth-first order of what a user could read.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    public static void main(String[] args) {
        // Set before JUnitCore runs, so Robolectric reads it when the test class starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result r = JUnitCore.runClasses(AppLauncher.class);
        r.getFailures().forEach(f -> System.out.println("FAILURE: " + f + "\n" + f.getTrace()));
        System.out.println("app run ok=" + r.wasSuccessful());
        // Exit code 0 when the run passed and 1 otherwise, so a calling script can tell the
        // outcome.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
