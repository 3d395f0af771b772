/*
 * Exposes a button's three colour state lists as properties backed by the view's own tint APIs. A
 * state change then recolours the background, the text and the icons together.
 */
package app.project.ui.showcase

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import com.talrerel.osmose.android.util.views.TalrerelButton

/** A button whose background, text and icon colours change together with its state. */
class ShowcaseButton(context: Context, attrs: AttributeSet? = null) : TalrerelButton(context, attrs) {
    var backgroundTint: ColorStateList?
        get() = ViewCompat.getBackgroundTintList(this)
        set(value) = ViewCompat.setBackgroundTintList(this, value)

    /**
     * topColor reads and writes the text colours.
     */
    var topColor: ColorStateList?
        get() = textColors
        set(value) = setTextColor(value)

    /**
     * Uses the compat call, so the icon tint also applies on API levels that lack the platform
     * setter.
     */
    var drawableTint: ColorStateList?
        get() = TextViewCompat.getCompoundDrawableTintList(this)
        set(value) = TextViewCompat.setCompoundDrawableTintList(this, value)
}
