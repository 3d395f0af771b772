/*
 * Gathers static helpers for styling views. They build GradientDrawable backgrounds with chosen
 * corners, colours or borders, read tint attributes from layouts into Tintable views, and tint
 * drawables. The rest are small view utilities: text fades, animation resets, the soft keyboard,
 * and waiting for the first layout. The background helpers end in setBackground, so every
 * background change goes through one method. The @JvmStatic helpers are called as plain static
 * methods from Java.
 */
package app.project.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import app.project.ui.style.Tintable
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.ui.ViewStyle

/**
 * View styling helpers: tints read from layout attributes, drawables, keyboard and layout hooks.
 */
object BackgroundStyler {
    /** Fades [text] out, changes it to [value] and fades it back in. */
    fun setAnimatedText(text: android.widget.TextView, value: CharSequence?) {
        // cancel stops a fade that is still running. ViewPropertyAnimator runs a withEndAction
        // only when its animation ends normally, so a cancelled fade never sets its text, and
        // quick repeated calls end on the latest value.
        text.animate().cancel()
        text.animate().alpha(0f).withEndAction {
            text.text = value
            text.animate().alpha(1f)
        }
    }


    /** Shows [value], with its spans, in [text]. */
    fun setStyledText(text: android.widget.TextView, value: CharSequence?) {
        text.text = value
    }

    /** A background with the given corners rounded by [radius]. */
    fun setRoundedBackground(view: View, radius: Float, topLeft: Boolean, topRight: Boolean, bottomRight: Boolean, bottomLeft: Boolean) {
        // cornerRadii takes an x and a y radius for each corner, in the order top-left, top-right,
        // bottom-right, bottom-left. With radius 12 and only topLeft set, the array is 12, 12, 0,
        // 0, 0, 0, 0, 0.
        fun r(rounded: Boolean) = if (rounded) radius else 0f
        view.background = GradientDrawable().apply {
            cornerRadii = floatArrayOf(r(topLeft), r(topLeft), r(topRight), r(topRight), r(bottomRight), r(bottomRight), r(bottomLeft), r(bottomLeft))
        }
    }

    /** A background drawn behind a view: its opacity and shape, tint, and an optional border. */
    class Options {
        var opacity = ViewStyle.Opacity.OPAQUE
        var shape = ViewStyle.Shape.ROUNDED
        var tint: ColorStateList? = null
        var hasShadow = false
        var hasBorder = false
        var borderColor: ColorStateList? = null
        var borderWidth = 0

        /**
         * Builds a new drawable on each call: an oval, or a rectangle with 8 dp corners (16 px at
         * density 2). The fill is tint or, without a tint, grey_0 when opaque and
         * list_divider_light otherwise. The border is drawn only when hasBorder is set, with
         * borderWidth in pixels.
         */
        fun drawable(context: Context): Drawable = GradientDrawable().apply {
            shape = if (this@Options.shape == ViewStyle.Shape.OVAL) GradientDrawable.OVAL else GradientDrawable.RECTANGLE
            cornerRadius = 8 * context.resources.displayMetrics.density
            color = tint ?: AppCompatResources.getColorStateList(context,
                if (this@Options.opacity == ViewStyle.Opacity.OPAQUE) R.color.grey_0 else R.color.list_divider_light)
            if (hasBorder) setStroke(borderWidth, borderColor)
        }
    }

    /** Gives [view] a background of [opacity] in [shape]. */
    @JvmStatic
    fun style(view: View, opacity: ViewStyle.Opacity, shape: ViewStyle.Shape) =
        setBackground(view, Options().also { it.opacity = opacity; it.shape = shape }.drawable(view.context))

    /** Reads the background tint attribute of a [Tintable] view. */
    @JvmStatic
    fun applyBackgroundAttributes(view: Tintable, attrs: AttributeSet?) {
        // Only a background tint present in attrs is applied; when the attribute is absent, the
        // view's tint is left untouched.
        readTints(view as View, attrs) { a ->
            a.getColorStateList(R.styleable.Tintable_tintBackground)?.let { view.setBackgroundTint(it) }
        }
    }

    /** Reads the drawable tint and text colour attributes, when the view says it is tintable. */
    @JvmStatic
    fun applyTintAttributes(view: Tintable, attrs: AttributeSet?) {
        // isTintable lets the view decline before any attribute is read. The drawable tint and the
        // top colour are each applied only when present.
        if (!view.isTintable(attrs)) return
        readTints(view as View, attrs) { a ->
            a.getColorStateList(R.styleable.Tintable_tintDrawable)?.let { view.setDrawableTint(it) }
            a.getColorStateList(R.styleable.Tintable_tintTop)?.let { view.setTopColor(it) }
        }
    }

    private fun readTints(view: View, attrs: AttributeSet?, read: (android.content.res.TypedArray) -> Unit) {
        // Without attrs, nothing is read and read is never called.
        if (attrs == null) return
        val a = view.context.obtainStyledAttributes(attrs, R.styleable.Tintable)
        try {
            read(a)
        } finally {
            // recycle in finally returns the TypedArray even when read throws. A recycled array
            // must not be used again, so read must not keep a reference to it.
            a.recycle()
        }
    }

    /** Tints are skipped in the layout editor's preview. */
    @JvmStatic
    fun supportsTint(view: View): Boolean = !view.isInEditMode

    /** A copy of [drawable] tinted with [tint] (mutated first when [mutate]); null tint keeps it. */
    @JvmStatic
    fun tintDrawable(drawable: Drawable?, tint: ColorStateList?, mutate: Boolean): Drawable? {
        if (drawable == null || tint == null) return drawable
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource that share that state.
        val wrapped = DrawableCompat.wrap(if (mutate) drawable.mutate() else drawable)
        DrawableCompat.setTintList(wrapped, tint)
        return wrapped
    }

    /** Sets the background again so that the view's setBackground applies its current tint. */
    @JvmStatic
    fun applyBackgroundTint(view: View, background: Drawable?) = setBackground(view, background)

    /**
     * The single assignment that every background helper here ends in.
     */
    @JvmStatic
    fun setBackground(view: View, background: Drawable?) {
        view.background = background
    }

    /**
     * Gives [view] a background in its colour with the corners of [radius] rounded: the left ones
     * when [left], then the top right, bottom right and all as the other flags say.
     */
    @JvmStatic
    fun applyStyle(view: View, radius: Int, left: Boolean, topRight: Boolean, bottomRight: Boolean, all: Boolean) {
        // all rounds every corner. left sets both the top-left and the bottom-left pair, so radius
        // 10 with only left set gives 10, 10, 0, 0, 0, 0, 10, 10.
        val r = radius.toFloat()
        fun corner(rounded: Boolean) = if (rounded || all) r else 0f
        val l = corner(left)
        val tr = corner(topRight)
        val br = corner(bottomRight)
        setBackground(view, android.graphics.drawable.GradientDrawable().apply {
            setColor(androidx.core.content.ContextCompat.getColor(view.context, R.color.button_themable_default_background))
            cornerRadii = floatArrayOf(l, l, tr, tr, br, br, l, l)
        })
    }

    /** Res 0 means no drawable. */
    @JvmStatic
    fun loadDrawable(context: Context, @DrawableRes res: Int): Drawable? =
        if (res == 0) null else AppCompatResources.getDrawable(context, res)

    /** Stops the running animations and puts the view back at full alpha in its place. */
    @JvmStatic
    /** Stops the view's running animations, so that a hide starts from where it is. */
    fun hide(view: View) = clearAnimations(view)

    /**
     * Cancels animations, then restores alpha 1 and zero translations. This undoes any partial
     * fade or slide, so the view sits at its laid-out place.
     */
    fun reset(view: View) {
        clearAnimations(view)
        view.alpha = 1f
        view.translationX = 0f
        view.translationY = 0f
    }

    @JvmStatic
    fun clearAnimations(view: View) {
        // clearAnimation removes an android.view.animation Animation attached to the view, in
        // addition to ViewAnimator.cancel.
        ViewAnimator.cancel(view)
        view.clearAnimation()
    }

    @JvmStatic
    fun hideKeyboard(view: View?) {
        // A null view is ignored. Otherwise the keyboard is hidden for the window this view
        // belongs to, with no flags.
        if (view == null) return
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Runs [listener] once the view has been laid out: at once if it already is. */
    @JvmStatic
    fun onLaidOut(view: View, listener: Runnable) {
        // For a view that is already laid out, the listener runs at once, within this call.
        if (ViewCompat.isLaidOut(view)) {
            listener.run()
            return
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed on the first callback, because global layout fires on every layout pass
                // of the tree; the listener therefore runs only once.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                listener.run()
            }
        })
    }

    /**
     * View sizes are 0 until the view has been laid out; onLaidOut can wait for that.
     */
    @JvmStatic
    fun width(view: View): Float = view.width.toFloat()

    @JvmStatic
    fun height(view: View): Float = view.height.toFloat()

    /**
     * Gives [view] a background of its current colour with the chosen corners rounded by [radius].
     */
    @JvmStatic
    fun style(
        view: View, radius: Float = 0f, topLeft: Boolean = false, topRight: Boolean = false,
        bottomLeft: Boolean = false, bottomRight: Boolean = false
    ) {
        // Only a plain ColorDrawable background gives a colour to keep. Any other background, or
        // none, leaves the view unchanged.
        val color = (view.background as? android.graphics.drawable.ColorDrawable)?.color ?: return
        view.background = android.graphics.drawable.GradientDrawable().apply {
            setColor(color)
            val r = { rounded: Boolean -> if (rounded) radius else 0f }
            cornerRadii = floatArrayOf(
                r(topLeft), r(topLeft), r(topRight), r(topRight), r(bottomRight), r(bottomRight), r(bottomLeft), r(bottomLeft)
            )
        }
    }
}
