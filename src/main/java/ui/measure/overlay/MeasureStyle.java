/*
 * Bundles the three factories that build an overlay's outline, secondary outline and text label,
 * together with the font specs those labels load. DimensionOverlay.applyStyle calls labelFactory
 * for overallLabel, subLabelFactory for dimensionLabel and shapeFactory for measureLabel. The
 * constructor sizes every font from the screen density, and three ready-made styles are built as
 * static constants.
 */
package ui.measure.overlay;

import app.core.client.viewer.scene.config.AppConfig;
import app.scene.dimension.DimensionLabels;
import app.scene.dimension.LabelledObj;
import app.scene.dimension.PickableDimensionLabels;
import app.scene.outline.BoxDimension;
import app.scene.outline.DimensionObj;
import app.scene.outline.LineDimension;
import app.scene.outline.OutlineHighlight;
import app.scene.outline.PrettyLineDimension;
import app.core.client.viewer.scene.services.platform.runtime.context.LazyFactory;
import app.engine.graphics.core.util.math.color.Color2;
import app.core.engine.base.graphics.style.color.Palette;
import app.core.engine.base.text.font.Font;
import app.core.engine.base.text.font.FontProvider;

/**
 * An overlay style to describe the kind of overlay you want.
 * Abstract from it's shape and it's labels.
 */
public class MeasureStyle {
    public final LabelFactory labelFactory;
    public final LabelFactory subLabelFactory;
    public final ShapeFactory shapeFactory;
    public final Font.Spec[] fonts;

    public MeasureStyle(final LabelFactory labelFactory, final LabelFactory subLabelFactory, final ShapeFactory shapeFactory, final Font.Spec... fonts) {
        /* Base font size for the current screen density */
        final int fontSize;
        // Ordinal 0 gives 13, 2 gives 32, 3 gives 42, 4 and 5 give 52; ordinal 1 and any other
        // value fall to 22.
        switch (AppConfig.screenDensity.ordinal()) {
            default:
                fontSize = 22;
                break;
            case 0:
                fontSize = 13;
                break;
            case 2:
                fontSize = 32;
                break;
            case 3:
                fontSize = 42;
                break;
            case 4:
            case 5:
                fontSize = 52;
                break;
        }
        // Integer halving, so the 13 size becomes 6 and 22 becomes 11.
        final int scaledFontSize = LazyFactory.useSmallFonts() ? fontSize / 2 : fontSize;
        for (final Font.Spec font : fonts) {
            // Overwrites the size on each passed spec object, so the 13 given to Font.Spec in the
            // constants below is replaced by the density size.
            font.size = scaledFontSize;
        }
        this.labelFactory = labelFactory;
        this.subLabelFactory = subLabelFactory;
        this.shapeFactory = shapeFactory;
        this.fonts = fonts;
    }

    public final Font getFont(final int fontNumber) {
        // The index must be within the fonts passed to the constructor; angleStyle reads 0 and 1,
        // the other two styles only 0.
        return LazyFactory.get(FontProvider.class).load(fonts[fontNumber]);
    }

    @FunctionalInterface
    public interface LabelFactory {
        DimensionObj create(DimensionOverlay overlay, MeasureStyle style);
    }

    @FunctionalInterface
    public interface ShapeFactory {
        LabelledObj create(DimensionOverlay overlay, MeasureStyle style);
    }

    public static final Color2 baseColor = new Color2(0.549f, 0.549f, 0.549f, 1.0f);

    /**
     * These constants are built when the class first loads, so they use the screen density and
     * small-font setting in effect at that moment.
     */
    public static final MeasureStyle dimensionStyle = new MeasureStyle(
            /* Main Label factory */
            (overlay, style) -> new LineDimension(overlay, LineDimension.Side.SIDE, 20.0f, 1.0f, baseColor, 10.0f),
            /* Sub Label factory */
            (overlay, style) -> new OutlineHighlight(overlay, baseColor),
            /* Pickable Element factory */
            (overlay, style) -> new DimensionLabels(overlay, style.getFont(0), Palette.HIGHLIGHT),
            Font.Spec.of("fonts/proxima nova.ttf", 13, Palette.TEXT)
    );

    public static final MeasureStyle overallStyle = new MeasureStyle(
            /* Label factory */
            (overlay, style) -> new BoxDimension(overlay, 0.0f, baseColor),
            /* Sub Label factory */
            (overlay, style) -> new OutlineHighlight(overlay, baseColor),
            (overlay, style) -> new DimensionLabels(overlay, style.getFont(0), baseColor),
            Font.Spec.outlined("fonts/Montserrat-Regular.ttf", 13, Palette.TEXT, 2.0f, Palette.HIGHLIGHT, false)
    );

    /**
     * Needs two font specs, because its label factory loads fonts 0 and 1.
     */
    public static final MeasureStyle angleStyle = new MeasureStyle(
            (overlay, style) -> new PrettyLineDimension(overlay, new Color2(0.2f, 0.2f, 0.2f, 1.0f)),
            (overlay, style) -> new OutlineHighlight(overlay, baseColor),
            (overlay, style) -> new PickableDimensionLabels(overlay, style.getFont(0), style.getFont(1)),
            Font.Spec.of("fonts/Montserrat-Regular.ttf", 13, new Color2(0.2f, 0.2f, 0.2f, 1.0f)),
            Font.Spec.of("fonts/Montserrat-Regular.ttf", 13, new Color2(0.8f, 0.8f, 0.8f, 1.0f))
    );
}
