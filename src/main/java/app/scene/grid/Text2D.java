/*
 * A scene object that shows one line of text in screen coordinates, with its measured width and
 * height kept alongside a stored position. The helpers reach the text component through
 * TextComponents.TEXT and change layout 0, except setColor, which touches every element's font.
 */
package app.scene.grid;

import com.badlogic.gdx.math.Rectangle;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

import app.physics.PhysicMode;
import app.core.Scenes;
import app.core.engine.base.text.font.Font;
import app.engine.graphics.core.util.math.color.Color2;
import engine.math.values.planar.Vec2;
import engine.scene.text.TextComponents;
import engine.scene.text.components.TextComponent;
import engine.scene.text.components.elements.TextElement;
import engine.scene.text.components.elements.TextLayout;
import engine.scene.text.components.fonts.FontTextComponent;
import engine.text.style.TextStyle;

public final class Text2D extends SimpleObj {
	public float width;
	public float height;
	public final Vec2 position;
 
	public Text2D(final BasicObj parent, final String text, final TextStyle source) {
		super(parent);
		position = new Vec2();
 
		setSelectable(false);
		setName("Text2D");
		setPhysicMode(PhysicMode.NO_PHYSIC);
		setPhysicalSupport(false);
 
		// Each label creates its own text component from the font file, with source as the
		// element's style.
		final FontTextComponent textManager = new FontTextComponent(TextStyle.Loader.load("fonts/Montserrat-Regular.ttf"));
		final TextElement font = new TextElement(textManager, source);
		font.setPosition(0F, 0F);
		font.setText(text);
		final float[] dims = textManager.measure(0, font);
		width = dims[0];
		height = dims[1];
		Scenes.attach(this, textManager);
	}
 
	/**
	 * Returns a new rectangle centered on position: at (100, 50) with size 60 by 20 it is (70, 40,
	 * 60, 20), so changing it leaves the label unchanged.
	 */
	public Rectangle getBounds() {
		return new Rectangle(position.x - width / 2F, position.y - height / 2F, width, height);
	}
 
	public void setScale(final float scale) {
		final TextComponent t =
			(TextComponent)getComponent(TextComponents.TEXT);
		t.setScale(scale);
	}
 
	public void setColor(final Color2 color) {
		final TextComponent t =
			(TextComponent)getComponent(TextComponents.TEXT);
		for (final TextElement element : t.elements.values()) {
			// Each element's style must be a Font; its font color is set directly.
			final Font style = (Font)element.style;
			style.font.setColor(color.r, color.g, color.b, color.a);
		}
	}
 
	public void setTextPosition(final float x, final float y) {
		position.x = x;
		position.y = y;
		final TextComponent t =
			(TextComponent)getComponent(TextComponents.TEXT);
		final TextLayout layout = t.getLayout(0);
		layout.setPosition(position.x, position.y);
	}
 
	public void setText(final String text) {
		final TextComponent t =
			(TextComponent)getComponent(TextComponents.TEXT);
		final TextLayout layout = t.getLayout(0);
		layout.setText(text);
		final Vec2 size = t.getLayout(0).size;
		// Size is refreshed from the layout so getBounds follows the new text.
		width = size.x;
		height = size.y;
	}
}
