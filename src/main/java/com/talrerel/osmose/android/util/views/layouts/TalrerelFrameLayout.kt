/*
 * A frame layout that takes tints through Tintable. Only its background tint is applied, through
 * ViewCompat; drawable tints and top colors are ignored. It reports itself tintable whatever its
 * attributes.
 */
package com.talrerel.osmose.android.util.views.layouts

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import app.project.ui.style.Tintable

/** The app's frame layout, whose background takes a tint. */
class TalrerelFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), Tintable {
    override fun isTintable(attrs: AttributeSet?): Boolean = true

    override fun setBackgroundTint(tint: ColorStateList?) = ViewCompat.setBackgroundTintList(this, tint)

    override fun setDrawableTint(tint: ColorStateList?) {}

    override fun setTopColor(top: ColorStateList?) {}
}
