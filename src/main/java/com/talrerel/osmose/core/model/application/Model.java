/*
 * Keeps the model's process-wide state in static fields. init builds the single instance around
 * the application context, stores the app's ControllerInterface and creates ModelFiles. Until init
 * has run, instance(), controller() and files() return null. Texts are looked up by resource name
 * at call time, so nothing is cached.
 */
package com.talrerel.osmose.core.model.application;

import android.content.Context;
import com.talrerel.osmose.core.model.enums.application.Strings;

/**
 * The model's entry point: the app's texts by key, the controller that the app registers and its files.
 */
public final class Model {
    private static Model instance;
    private static ControllerInterface controller;
    private static ModelFiles files;

    private final Context context;

    private Model(Context context) {
        // Keeping the application context rather than the one passed in (an activity, for example)
        // lets the static instance outlive any screen.
        this.context = context.getApplicationContext();
    }

    /** Called once by the application, before any screen reads the model. */
    public static void init(Context context, ControllerInterface appController) {
        instance = new Model(context);
        controller = appController;
        files = new ModelFiles(context.getApplicationContext());
    }

    /** Whether the price display setting shows prices. */
    public static boolean rawPriceDisplay(app.core.settings.ProjectSettings.PriceDisplay display) {
        // Any other PriceDisplay value, or null, gives false.
        return display == app.core.settings.ProjectSettings.PriceDisplay.DISPLAYED;
    }

    public static Model instance() {
        return instance;
    }

    public static ControllerInterface controller() {
        return controller;
    }

    public static ModelFiles files() {
        return files;
    }

    /** The text of [key]: the string resource named after the key in lower case, or null when the app has none. */
    public String text(Strings key) {
        // A key whose name is ABOUT_TITLE looks up the string resource "about_title".
        // getIdentifier returns 0 when there is no such resource, which gives null here.
        int id = context.getResources().getIdentifier(key.name().toLowerCase(java.util.Locale.ROOT), "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
