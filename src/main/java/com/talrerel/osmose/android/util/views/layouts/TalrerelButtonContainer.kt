/*
 * Lays out the 3D screen's four control bars inside a frame and places and draws the help bubble
 * with its highlight. The bars are made and added at construction, one per side: vertical ones
 * along the left and right edges, horizontal ones along the top and bottom. computePlacement works
 * out where a bubble goes and the outline of its target button. current and highlightPath are set
 * from outside this class, and onDraw reads them to dim the view and outline the target.
 * Animations and delayed steps started for the bubble are collected so that clearAnimators can
 * stop them all at once.
 */
package com.talrerel.osmose.android.util.views.layouts

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.visualization.menu.ControlsMenu
import com.talrerel.osmose.android.poldem.noeme.R

/**
 * The 3D screen's control bars: one [TalrerelButtonLayout] on each side, over the scene, and the
 * step help's bubble ([bigHelpView]) placed at its [current] target, the rest of the screen dimmed
 * around the [highlightPath].
 */
class TalrerelButtonContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Built in enum order (LEFT, TOP, RIGHT, BOTTOM), so where bars overlap in a corner the later
     * one is drawn on top. Every side gets a bar, so getValue in getLayout never fails.
     */
    private val layouts = TalrerelButtonLayout.Side.values().associateWith { side ->
        TalrerelButtonLayout(context).also {
            val vertical = side == TalrerelButtonLayout.Side.LEFT || side == TalrerelButtonLayout.Side.RIGHT
            it.orientation = if (vertical) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
            val gravity = when (side) {
                TalrerelButtonLayout.Side.LEFT -> Gravity.START
                TalrerelButtonLayout.Side.TOP -> Gravity.TOP
                TalrerelButtonLayout.Side.RIGHT -> Gravity.END
                TalrerelButtonLayout.Side.BOTTOM -> Gravity.BOTTOM
            }
            val wrap = LayoutParams.WRAP_CONTENT
            val match = LayoutParams.MATCH_PARENT
            // The LEFT and RIGHT bars take the full height and wrap their width; the TOP and
            // BOTTOM bars take the full width and wrap their height.
            addView(it, if (vertical) LayoutParams(wrap, match, gravity) else LayoutParams(match, wrap, gravity))
        }
    }

    fun getLayout(side: TalrerelButtonLayout.Side): TalrerelButtonLayout = layouts.getValue(side)

    /** The bar on [side], as the bars' slides move it. */
    fun getContainer(side: TalrerelButtonLayout.Side): TalrerelButtonLayout = getLayout(side)

    /** The bar on [side], whose [TalrerelButtonLayout.size] is the room it takes from the screen's edge. */
    fun marginFor(side: TalrerelButtonLayout.Side): TalrerelButtonLayout = getLayout(side)

    /** Where a help bubble goes: beside a button, in the middle, or at the bottom. */
    enum class HelpPosition { BUTTON, CENTER, BOTTOM }

    /** A bubble of [width] × [height] at [position] ([button]'s, for BUTTON); [immediate]: shown without moving. */
    class HelpTarget(val button: ControlsMenu.ControlButton?, val position: HelpPosition, val height: Int, val width: Int, val immediate: Boolean)

    /** The view of a control button, for the bubble that points at it. */
    var buttonViewFor: (ControlsMenu.ControlButton) -> View? = { null }

    /**
     * While this is null, onDraw paints no dimming and no outline.
     */
    var current: HelpTarget? = null
    var highlightArea: RectF? = null
    var savedHighlightArea: RectF? = null
    val highlightPath = Path()
    var animationDone = true
    val helpSize = Point()
    /**
     * Both paints start fully transparent, so nothing shows until animateAlpha raises them.
     */
    val backgroundPaint = Paint().also { it.color = Color.BLACK; it.alpha = 0 }
    val borderPaint = Paint().also { it.color = Color.WHITE; it.style = Paint.Style.STROKE; it.strokeWidth = 4f; it.alpha = 0 }
    /**
     * Kept only so that clearAnimators can cancel them.
     */
    val propertyAnimators = ArrayList<ViewPropertyAnimator>()
    val animatorSets = ArrayList<AnimatorSet>()
    val animationHandler = Handler(Looper.getMainLooper())

    /** The bubble, made with the step help's layout on first use. */
    val bigHelpView: View by lazy {
        // Inflated with this view as parent so that its layout params fit a FrameLayout, then
        // attached by the explicit addView. It is added after the bars, so it is drawn above them.
        LayoutInflater.from(context).inflate(R.layout.visualization_step_help, this, false).also { addView(it) }
    }

    init {
        // FrameLayout skips onDraw by default; without this line, the dimming and the outline
        // would never be painted.
        setWillNotDraw(false)
    }

    fun clearAnimators() {
        propertyAnimators.forEach { it.cancel() }
        propertyAnimators.clear()
        animatorSets.forEach { it.cancel() }
        animatorSets.clear()
        // Drops every runnable and message posted to animationHandler, so pending delayed steps
        // never run.
        animationHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Where a bubble of [width] × [height] for [target] goes (its x and y in this view), and, for
     * a button, the outline that highlights the button.
     */
    fun computePlacement(target: HelpTarget, height: Int, width: Int): Pair<IntArray, Path?> {
        // A button taken off the bars (its group swapped) has no place here: the bubble centres.
        val button = target.button?.let(buttonViewFor)?.takeIf { view -> generateSequence(view.parent) { it.parent }.any { it === this } }
        // The button view is kept only if this container appears in its parent chain, because
        // offsetDescendantRectToMyCoords throws for a view that is not a descendant. Until
        // buttonViewFor is set, every lookup gives null and no bubble points at a button.
        if (target.position == HelpPosition.BUTTON && button != null) {
            val area = Rect()
            button.getDrawingRect(area)
            offsetDescendantRectToMyCoords(button, area)
            // Side effect: the highlight area is stored in this view's coordinates.
            highlightArea = RectF(area)
            // The bubble goes on the side with more room. In a 1080-wide view, a button centred at
            // x 200 puts the bubble's left edge at the button's right; a button centred at 900
            // puts the bubble's right edge at the button's left.
            val x = if (area.centerX() < this.width / 2) area.right else area.left - width
            // The bubble is centred on the button and then kept inside the view: with a 1000-high
            // view and a 300-high bubble, a button centred at y 100 gives -50, which is raised to
            // 0. maxOf keeps the upper bound from dropping below 0 when the bubble is taller than
            // the view.
            val y = (area.centerY() - height / 2).coerceIn(0, maxOf(0, this.height - height))
            // The outline is the button's rectangle with corners rounded to 8 pixels.
            return intArrayOf(x, y) to Path().also { it.addRoundRect(RectF(area), 8f, 8f, Path.Direction.CW) }
        }
        // Reached for CENTER and BOTTOM, and for BUTTON when the button's view is missing or not
        // on the bars; none of these gets a highlight path. In a 1080 × 1920 view, a 600 × 400
        // centred bubble sits at (240, 760).
        val y = if (target.position == HelpPosition.BOTTOM) this.height - height else (this.height - height) / 2
        return intArrayOf((this.width - width) / 2, y) to null
    }

    /** Takes the dimming and the highlight's border to [alpha] over [duration] ms. */
    fun animateAlpha(alpha: Int, duration: Long) {
        val animator = ValueAnimator.ofInt(backgroundPaint.alpha, alpha)
        animator.duration = duration
        animator.addUpdateListener {
            val value = it.animatedValue as Int
            // The dimming gets half the value and the border all of it: alpha 200 leaves the black
            // layer at 100 and the border at 200.
            backgroundPaint.alpha = value / 2
            borderPaint.alpha = value
            invalidate()
        }
        // Wrapped in a set and recorded so that clearAnimators can cancel it part way.
        animatorSets.add(AnimatorSet().also { it.play(animator); it.start() })
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (current == null) return
        // Drawn before the children, so the dimming covers whatever lies behind this view but
        // stays under the bars and the bubble.
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), backgroundPaint)
        canvas.drawPath(highlightPath, borderPaint)
    }
}
