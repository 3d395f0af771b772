/*
 * An image button that takes tints through Tintable. The background tint goes to the view's
 * background tint list and the drawable tint to its image tint list, both through compat helpers.
 * It reports itself tintable whatever its attributes, and it ignores top colors.
 */
package com.talrerel.osmose.android.util.views

import android.content.res.ColorStateList
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat
import app.project.ui.style.Tintable
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton

/**
 * The app's image button.
 */
class TalrerelImageButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageButton(context, attrs), Tintable {
    override fun isTintable(attrs: AttributeSet?): Boolean = true

    override fun setBackgroundTint(tint: ColorStateList?) = ViewCompat.setBackgroundTintList(this, tint)

    override fun setDrawableTint(tint: ColorStateList?) = ImageViewCompat.setImageTintList(this, tint)

    override fun setTopColor(top: ColorStateList?) {}
}
