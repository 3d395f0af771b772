/*
 * A LinearLayout with a Java-friendly setter for its background tint list.
 */
package app.project.ui.views

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.LinearLayout

/** A layout whose background takes a tint (a row's colour over its rounded shape). */
class TalrerelTintedView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * backgroundTintList is the platform View property, so it tints whatever background drawable
     * is currently set.
     */
    fun setBackgroundTint(tint: ColorStateList?) {
        backgroundTintList = tint
    }
}
