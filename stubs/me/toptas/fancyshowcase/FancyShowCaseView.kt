// Stand-in for the FancyShowCaseView library (me.toptas.fancyshowcase), which is not served here:
// own code with only the members the app calls.
package me.toptas.fancyshowcase

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import me.toptas.fancyshowcase.listener.DismissListener
import me.toptas.fancyshowcase.listener.OnViewInflateListener

/**
 * A full-screen overlay over the activity's content: a dimmed background with a bordered hole
 * around the focused view, and a custom view (or the title) on top. It closes on [hide], or on a
 * touch when closeOnTouch is set, and then tells its dismiss listener.
 */
class FancyShowCaseView private constructor(private val activity: Activity, private val builder: Builder) :
    FrameLayout(activity) {

    private val focus = Rect()
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    init {
        setWillNotDraw(false)
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        isClickable = true
    }

    /** Adds the overlay to the activity's content; a showcase already shown stays as it is. */
    fun show() {
        if (parent != null) return
        builder.focusView?.let { view ->
            val location = IntArray(2)
            view.getLocationInWindow(location)
            focus.set(location[0], location[1], location[0] + view.width, location[1] + view.height)
        }
        if (builder.layoutRes != 0) {
            val custom = LayoutInflater.from(activity).inflate(builder.layoutRes, this, false)
            addView(custom)
            builder.inflateListener?.onViewInflated(custom)
        } else if (builder.title != null) {
            addView(TextView(activity).apply { text = builder.title; setTextColor(Color.WHITE) })
        }
        activity.findViewById<ViewGroup>(android.R.id.content)
            .addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Removes the overlay and tells the dismiss listener; does nothing when it is not shown. */
    fun hide() {
        val container = parent as? ViewGroup ?: return
        container.removeView(this)
        // The listener always gets null as the id here, whereas the library passes the showcase's
        // own id to onDismiss.
        builder.dismissListener?.onDismiss(null)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (builder.closeOnTouch && event.action == MotionEvent.ACTION_UP) hide()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(builder.backgroundColor)
        if (!focus.isEmpty) {
            // The hole is always a plain rectangle the size of the focused view, whereas the
            // library's default focus shape is a circle.
            canvas.drawRect(focus, clearPaint)
            if (builder.borderSize > 0) {
                borderPaint.color = builder.borderColor
                borderPaint.strokeWidth = builder.borderSize.toFloat()
                canvas.drawRect(focus, borderPaint)
            }
        }
    }

    /** Collects the options of a showcase, then builds it. */
    class Builder(private val activity: Activity) {
        internal var focusView: android.view.View? = null
        internal var layoutRes = 0
        internal var inflateListener: OnViewInflateListener? = null
        internal var dismissListener: DismissListener? = null
        internal var backgroundColor = Color.argb(0xBB, 0, 0, 0)
        internal var closeOnTouch = true
        internal var borderSize = 0
        internal var borderColor = Color.WHITE
        internal var title: String? = null

        fun focusOn(view: android.view.View) = apply { focusView = view }

        fun customView(@LayoutRes layout: Int, listener: OnViewInflateListener?) =
            apply { layoutRes = layout; inflateListener = listener }

        fun dismissListener(listener: DismissListener) = apply { dismissListener = listener }

        fun backgroundColor(color: Int) = apply { backgroundColor = color }

        fun closeOnTouch(close: Boolean) = apply { closeOnTouch = close }

        fun focusBorderSize(size: Int) = apply { borderSize = size }

        fun focusBorderColor(color: Int) = apply { borderColor = color }

        fun title(text: String) = apply { title = text }

        fun build() = FancyShowCaseView(activity, this)
    }
}
