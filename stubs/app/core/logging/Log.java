// Stand-in for the 3D engine's log (the renderer is not rebuilt): Android's log.
package app.core.logging;

public final class Log {
    public static void error(String message) {
        android.util.Log.e("Engine", message);
    }
}
