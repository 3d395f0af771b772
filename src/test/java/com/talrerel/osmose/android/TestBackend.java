/*
 * Prepares the host for tests that run the whole app. start() brings up BackendStandIn from a
 * folder of files and writes its URL into the app's preferences. It then sets the cache folder's
 * free space, binds CacheService and clears Material's snackbar queue, all before any activity is
 * built. awaitStartup and await then drive the main looper until a condition holds.
 */
package com.talrerel.osmose.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import app.base.common.storage.prefs.PreferenceStore;
import backend.BackendStandIn;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity;
import com.talrerel.osmose.android.poldem.noeme.R;
import com.talrerel.osmose.android.services.CacheService;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.application.DirectoryType;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Sets up the host of a run: starts the backend stand-in on 127.0.0.1 and points the app's
 * API_BASE_URL setting at it, gives the device free space, and has Robolectric bind the cache
 * service (it binds no service by itself).
 */
public final class TestBackend {
    private TestBackend() {}

    public static BackendStandIn start() throws Exception {
        BackendStandIn backend = BackendStandIn.start(new File("stubs/backend"));
        // commit() writes at once, so activities built right after start() read this address.
        PreferenceStore.INSTANCE.getPreferences().edit().putString("API_BASE_URL", backend.baseUrl()).commit();
        // 64 MiB, which setFreeSpace turns into 4096-byte blocks.
        setFreeSpace(64L * 1024 * 1024);
        bindNewService();
        forgetSnackbars();
        return backend;
    }

    /**
     * Material's snackbar queue is one for the process, on the main looper of the test that made
     * it: a snackbar that a former test left showing would hold this test's back.
     */
    private static void forgetSnackbars() throws Exception {
        java.lang.reflect.Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        // Clearing the static field drops the former manager along with its queue.
        manager.set(null, null);
    }

    /** Has the next bind get a new cache service, as Android makes one once the former had no client left. */
    public static void bindNewService() {
        Application app = RuntimeEnvironment.getApplication();
        CacheService service = Robolectric.setupService(CacheService.class);
        // Registers the service's binder under the CacheService component, so the app's
        // bindService to it gets this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CacheService.class), service.onBind(new Intent(app, CacheService.class)));
    }

    /** The free space of the folder that the documents download into. */
    public static void setFreeSpace(long bytes) {
        // Bytes are rounded down to whole 4096-byte blocks: 64 MiB gives 16384, and less than 4096
        // bytes gives 0. The same count is given as total, free and available blocks.
        long blocks = bytes / 4096;
        ShadowStatFs.registerStats(Model.files().directoryFor(DirectoryType.CACHE), (int) blocks, (int) blocks, (int) blocks);
    }

    /** Runs the main looper until the splash is ready or shows an error, 30 s at most. */
    public static void awaitStartup(Activity activity) throws InterruptedException {
        // Any other activity returns at once, so callers may pass whatever activity they built.
        if (!(activity instanceof SplashScreenActivity)) return;
        SplashScreenActivity splash = (SplashScreenActivity) activity;
        await(() -> splash.isStartupReady() || splash.findViewById(R.id.splash_retry).getVisibility() == View.VISIBLE);
    }

    /** Runs the main looper, its clock going at the real pace, until [condition] holds, 30 s at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end && !condition.getAsBoolean()) {
            // Each round moves the looper's clock 20 ms and sleeps 20 ms, so work on other threads
            // keeps pace with the clock. When 30 s pass, the method returns without failing, and
            // callers check the outcome themselves.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
