// Stand-in for the 3D engine's screen position of an object (the renderer is not rebuilt).
package app.core.engine.base.entity.component;

import com.badlogic.gdx.math.Vector2;

import engine.component.BaseComponent;

public class ScreenPositionComponent extends BaseComponent {
    public final Vector2 position = new Vector2();

    public ScreenPositionComponent() {
        super(Components.SCREEN_POSITION);
    }

    public void moveTo(float x, float y) {
        position.set(x, y);
    }
}
