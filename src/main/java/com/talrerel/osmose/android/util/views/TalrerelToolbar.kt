/*
 * Tints its backgrounds through BackgroundStyler with a stored tint, which is first set from the
 * XML tint attributes. It reports itself as not tintable and ignores drawable and text-color
 * tints.
 */
package com.talrerel.osmose.android.util.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar
import app.project.ui.BackgroundStyler
import app.project.ui.style.Tintable

class TalrerelToolbar(context: Context, attrs: AttributeSet) : Toolbar(context, attrs), Tintable {
    private var backgroundTint: ColorStateList? = null

    init {
        BackgroundStyler.applyTintAttributes(this, attrs)
    }

    override fun setBackground(background: Drawable?) {
        super.setBackground(BackgroundStyler.tintDrawable(background, backgroundTint, false))
    }

    /**
     * Unlike the text view, a null tint is also re-applied to the current background.
     */
    override fun setBackgroundTint(tint: ColorStateList?) {
        backgroundTint = tint
        BackgroundStyler.applyBackgroundTint(this, background)
    }

    override fun isTintable(attrs: AttributeSet?): Boolean {
        return false
    }

    override fun setDrawableTint(tint: ColorStateList?) {}

    override fun setTopColor(top: ColorStateList?) {}
}
