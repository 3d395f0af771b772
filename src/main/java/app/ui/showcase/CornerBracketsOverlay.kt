/*
 * Draws four L-shaped corner brackets over a view. layoutCorners rebuilds the four filled paths
 * from the current width and height, and draw paints whatever paths the last layout left. Until
 * layoutCorners has run, the list is empty and draw paints nothing.
 */
package app.ui.showcase

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.talrerel.osmose.android.util.views.TalrerelAnimatedView

/**
 * Overlay drawing brackets at the 4 corners of a view.
 */
class CornerBracketsOverlay : TalrerelAnimatedView.Overlay {

    /**
     * Filled in top-left, top-right, bottom-right, bottom-left order; each layout call replaces
     * the four paths from any earlier layout.
     */
    private val corners = ArrayList<Path>(4)

    /**
     * No paint setup is needed, because draw uses the paint it is handed.
     */
    override fun prepare(paint: Paint?) = Unit

    override fun layoutCorners(width: Int, height: Int) {
        corners.clear()
        // The arm length comes from the width only, so both arms of every bracket are a quarter of
        // the width. For width 200 and height 300, w is 50; the top-right bracket spans x 150 to
        // 200, and the bottom brackets start at y 250.
        val w = width / 4
        // Top left corner.
        corners.add(Path().apply {
            // Each path runs along the outer edge of the L and comes back along the inner edge, 6
            // px inside. close() then joins the ends into a solid band 6 px thick.
            moveTo(w.toFloat(), 0f)
            lineTo(0f, 0f)
            lineTo(0f, w.toFloat())
            lineTo(6f, w.toFloat())
            lineTo(6f, 6f)
            lineTo(w.toFloat(), 6f)
            close()
        })
        // Top right corner.
        corners.add(Path().apply {
            moveTo((width - w).toFloat(), 0f)
            lineTo(width.toFloat(), 0f)
            lineTo(width.toFloat(), w.toFloat())
            lineTo((width - 6).toFloat(), w.toFloat())
            lineTo((width - 6).toFloat(), 6f)
            lineTo((width - w).toFloat(), 6f)
            close()
        })
        // Bottom right corner.
        corners.add(Path().apply {
            moveTo(width.toFloat(), (height - w).toFloat())
            lineTo(width.toFloat(), height.toFloat())
            lineTo((width - w).toFloat(), height.toFloat())
            lineTo((width - w).toFloat(), (height - 6).toFloat())
            lineTo((width - 6).toFloat(), (height - 6).toFloat())
            lineTo((width - 6).toFloat(), (height - w).toFloat())
            close()
        })
        // Bottom left corner.
        corners.add(Path().apply {
            moveTo(w.toFloat(), height.toFloat())
            lineTo(0f, height.toFloat())
            lineTo(0f, (height - w).toFloat())
            lineTo(6f, (height - w).toFloat())
            lineTo(6f, (height - 6).toFloat())
            lineTo(w.toFloat(), (height - 6).toFloat())
            close()
        })
    }

    /**
     * The paint must be non-null here, because the !! throws on null.
     */
    override fun draw(canvas: Canvas, paint: Paint?) {
        corners.forEach {
            canvas.drawPath(it, paint!!)
        }
    }
}
