/*
 * Holds selection settings as static mutable state: a default highlight color, StateValue holders
 * that the passes flip before drawing, and the selection modes and groups. The holders cover the
 * current group, the stencil-write flag, the depth-write flag and the mode. Each group gets its
 * own stencil key from the pipeline allocator when the enum initializes, plus a color and a scale
 * that can be changed at runtime.
 */
package scene.selection.stencil;

import app.engine.graphics.core.render.gl.state.StateValue;
import app.engine.graphics.core.render.gl.state.StateValue.Value;
import app.engine.graphics.core.util.math.color.Color2;
import app.engine.graphics.core.world.scene.RenderPipeline;

public final class SelectionConstants {

    public static final Color2 SELECTION_COLOR = new Color2(
        0.388f, 0.925f, 0.329f, 1f);

    /**
     * StencilPass sets this to each group in turn while drawing, so after a frame it holds the
     * last group.
     */
    public static final StateValue<SelectionGroup> SELECTION_GROUP_STATE = new Value<>(SelectionGroup.SELECTION_GROUP_1);

    /**
     * Cleared before drawing by both outline passes, SelectionPass and StencilPass's first draw,
     * and set true by StencilPass's second and third draws.
     */
    public static final StateValue<Boolean> stencilWriteState = new Value<>(false);
    /**
     * SelectionPass sets this false for its draws and true again afterwards.
     */
    public static final StateValue<Boolean> depthWriteState   = new Value<>(true);
    public static final StateValue<SelectionMode> modeState         = new Value<>(SelectionMode.MESH_MODE);

    /**
     * @see #modeState
     */
    public enum SelectionMode {

        BOX_MODE,

        FRAMEBUFFER_MODE,

        MESH_MODE,

    }

    /**
     * 选择组：每组有自己的模板键、颜色和缩放。
     */
    public enum SelectionGroup {

        /**
         * Both groups start from the same color and a scale of 2.
         */
        SELECTION_GROUP_1(SELECTION_COLOR, 2),

        SELECTION_GROUP_2(SELECTION_COLOR, 2),
        ;

        /**
         * Allocated per constant at enum initialization, so the two groups get separate keys.
         */
        public final int                 stencilKey = RenderPipeline.allocateStencilKey();
        public final Color2           color      = new Color2();
        public float                   scale;

        SelectionGroup(Color2 color, float scale) {
            this.color.set(color);
            this.scale = scale;
        }

        public Color2 getColor() {
            return color;
        }

        public float getScale() {
            return scale;
        }

        public int getStencilKey() {
            return stencilKey;
        }

        /**
         * @see #getColor()
         */
        public void setColor(Color2 color) {
            this.color.set(color);
        }

        /**
         * @see #getScale()
         */
        public void setScale(float scale) {
            this.scale = scale;
        }
    }
}
