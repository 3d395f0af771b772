/*
 * Runs an endless back-and-forth animation of a fraction from 0 to 1 and redraws on every frame,
 * handing the current fraction to a SightPainter. The animator starts when the view is attached
 * and is cancelled when it is detached, so a detached view gets no frames. Without a painter,
 * onDraw draws nothing.
 */
package com.talrerel.osmose.android.util.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import app.ui.showcase.CornerBracketsOverlay
import com.talrerel.osmose.android.poldem.noeme.R

/**
 * A view whose painter draws again on each frame of an endless animation while it is attached.
 */
class TalrerelAnimatedView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /** Shapes drawn over a view: laid out for a size, then drawn with the painter's paint. */
    interface Overlay {
        fun prepare(paint: Paint?)
        fun layoutCorners(width: Int, height: Int)
        fun draw(canvas: Canvas, paint: Paint?)
    }

    /**
     * The scan sight: the corner brackets of a square of [size] pixels in the middle of the view,
     * and a line [thickness] pixels thick that goes up and down in it.
     */
    class SightPainter(private val size: Int, private val thickness: Int) {
        /**
         * The overlay is laid out once for a square of size × size, which is the area the canvas
         * is translated into before drawing.
         */
        private val overlay: Overlay = CornerBracketsOverlay().apply { layoutCorners(size, size) }

        fun draw(canvas: Canvas, paint: Paint, width: Int, height: Int, fraction: Float) {
            canvas.save()
            // Moves the origin so that the square sits in the middle of the view: in a 1080 × 1920
            // view with size 600, the square starts at (240, 660). save and restore undo the move
            // for later drawing.
            canvas.translate((width - size) / 2f, (height - size) / 2f)
            overlay.prepare(paint)
            overlay.draw(canvas, paint)
            // The top of the line runs from 0 to size - thickness, so the line stays inside the
            // square: size 600, thickness 6 and fraction 0.5 place it from 297 to 303.
            val top = fraction * (size - thickness)
            canvas.drawRect(0f, top, size.toFloat(), top + thickness, paint)
            canvas.restore()
        }
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.scan_sight) }
    private var painter: SightPainter? = null
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1500
        repeatCount = ValueAnimator.INFINITE
        // REVERSE takes the fraction from 0 to 1 and then back to 0, so the line sweeps down and
        // up again, 1500 ms each way.
        repeatMode = ValueAnimator.REVERSE
        addUpdateListener { invalidate() }
    }

    fun setPainter(painter: SightPainter) {
        this.painter = painter
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animator.start()
    }

    override fun onDetachedFromWindow() {
        animator.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        // animatedValue is this frame's fraction, between 0 and 1.
        painter?.draw(canvas, paint, width, height, animator.animatedValue as Float)
    }
}
