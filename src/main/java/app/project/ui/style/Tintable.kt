/*
 * Contract for views whose background, compound drawables and text colour can be tinted from
 * layout attributes.
 */
package app.project.ui.style

import android.content.res.ColorStateList
import android.util.AttributeSet

/**
 * A view whose background, compound drawables and text (top) colour can be tinted from its layout
 * attributes, see [app.project.ui.BackgroundStyler.applyTintAttributes].
 */
interface Tintable {
    /**
     * Whether [attrs] call for tinting this view.
     */
    fun isTintable(attrs: AttributeSet?): Boolean
    fun setBackgroundTint(tint: ColorStateList?)
    fun setDrawableTint(tint: ColorStateList?)
    fun setTopColor(top: ColorStateList?)
}
