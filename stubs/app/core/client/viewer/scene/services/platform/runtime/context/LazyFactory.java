// Stand-in for the 3D engine's runtime context (the renderer is not rebuilt): the screen, the
// fonts' provider and size, whether the dimension indicator is locked, and whether the selection
// effects are disabled.
package app.core.client.viewer.scene.services.platform.runtime.context;

import java.util.HashMap;
import java.util.Map;

import app.core.client.viewer.scene.display.ScreenInfo;
import app.core.engine.base.text.font.FontProvider;

public final class LazyFactory {
    public static boolean indicatorLocked;
    public static boolean disabled;
    public static boolean smallFonts;
    private static final ScreenInfo screen = new ScreenInfo();
    private static final Map<Class<?>, Object> services = new HashMap<>();

    static {
        services.put(FontProvider.class, new FontProvider());
    }

    public static Object getScreen() {
        return screen;
    }

    public static boolean useSmallFonts() {
        return smallFonts;
    }

    public static <T> T get(Class<T> type) {
        return type.cast(services.get(type));
    }
}
