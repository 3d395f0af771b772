/*
 * A button that takes its compound icons as drawable resource ids; setIcons and setDrawable both
 * lead to the same call.
 */
package com.talrerel.osmose.android.util.views

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatButton

/**
 * The app's button, with its icons set by resource.
 */
open class TalrerelButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatButton(context, attrs) {

    /** ControlsMenu's name for [setDrawable]. */
    fun setIcons(@DrawableRes left: Int, @DrawableRes top: Int, @DrawableRes right: Int, @DrawableRes bottom: Int) =
        setDrawable(left, top, right, bottom)


    /** Sets the icons around the text; 0 leaves a side empty. */
    fun setDrawable(@DrawableRes left: Int, @DrawableRes top: Int, @DrawableRes right: Int, @DrawableRes bottom: Int) {
        // Each icon is drawn at its intrinsic size, so no bounds need to be set on it first.
        setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
    }
}
