// Stand-in for the 3D editor runtime (the engine side that app.editor.commands act on; see
// app.editor.logic.context.EditorContext): whether the points of interest may move.
package app.editor.logic.poi;

public final class PoiMobility {
    public static boolean enabled = true;

    private PoiMobility() {
    }
}
