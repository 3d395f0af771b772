// Stand-in for the 3D engine's GL render state (the renderer is not rebuilt): the render passes'
// state changes go to Gdx.gl (the scene's mock GL, see app.core.client.viewer.scene.ViewerScene),
// and each draw is kept in `draws` (renderable, shader, stencil bits) for the frame.
package app.engine.graphics.core.render.gl.state;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;

import java.util.ArrayList;
import java.util.List;

import app.engine.graphics.core.render.gl.RenderContext;

public class RenderState {
    public enum ShaderType { SCENE_SHADER, SELECTION_SHADER }

    /** A shader, with the stencil bits that its draws write and test. */
    public static class ShaderBinding {
        public final ShaderType type;
        public int writeBits;
        public int testBits;

        public ShaderBinding(ShaderType type) {
            this(type, 0, 0);
        }

        public ShaderBinding(ShaderType type, int writeBits, int testBits) {
            this.type = type;
            this.writeBits = writeBits;
            this.testBits = testBits;
        }

        public void addStencilBits(int write, int test) {
            writeBits |= write;
            testBits |= test;
        }

        public void removeStencilBits(int write, int test) {
            writeBits &= ~write;
            testBits &= ~test;
        }
    }

    /** One draw: what, with which shader, the stencil bits it wrote and tested, the parts (null: all). */
    public static class Draw {
        public final Object renderable;
        public final ShaderType shader;
        public final int writeBits;
        public final int testBits;
        public final List<String> parts;

        Draw(Object renderable, ShaderType shader, ShaderBinding binding, List<String> parts) {
            this.renderable = renderable;
            this.shader = shader;
            this.writeBits = binding.writeBits;
            this.testBits = binding.testBits;
            this.parts = parts;
        }
    }

    public final List<Draw> draws = new ArrayList<>();
    public RenderContext context;

    public void useContext(RenderContext context) {
        this.context = context;
    }

    public void beginDraw() {
        Gdx.gl.glEnable(GL20.GL_STENCIL_TEST);
    }

    public void endDraw() {
        Gdx.gl.glFlush();
    }

    public void colorMask(boolean r, boolean g, boolean b, boolean a) {
        Gdx.gl.glColorMask(r, g, b, a);
    }

    public void disableDepthTest() {
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
    }

    public void disableCulling() {
        Gdx.gl.glDisable(GL20.GL_CULL_FACE);
    }

    public void disableBlend() {
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    public void enableBlend() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
    }

    public void stencilFunc(int ref, int mask) {
        Gdx.gl.glStencilFunc(GL20.GL_EQUAL, ref, mask);
    }

    /** Back to the scene's default state. */
    public void restore() {
        Gdx.gl.glDisable(GL20.GL_STENCIL_TEST);
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glEnable(GL20.GL_CULL_FACE);
    }

    public void draw(Object renderable, ShaderBinding binding) {
        drawParts(renderable, binding.type, binding, null);
    }

    public void drawWithShader(Object renderable, ShaderType shader, ShaderBinding binding) {
        drawParts(renderable, shader, binding, null);
    }

    public void drawParts(Object renderable, ShaderType shader, ShaderBinding binding, Iterable<String> parts) {
        Gdx.gl.glStencilMask(binding.writeBits);
        Gdx.gl.glDrawArrays(GL20.GL_TRIANGLES, 0, 0);
        List<String> ids = null;
        if (parts != null) {
            ids = new ArrayList<>();
            for (String part : parts) {
                ids.add(part);
            }
        }
        draws.add(new Draw(renderable, shader, binding, ids));
    }
}
