package com.talrerel.osmose.android.util.views.layouts

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout

/**
 * The 3D screen's control bars: one [TalrerelButtonLayout] on each side, over the scene.
 */
class TalrerelButtonContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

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
            addView(it, if (vertical) LayoutParams(wrap, match, gravity) else LayoutParams(match, wrap, gravity))
        }
    }

    fun getLayout(side: TalrerelButtonLayout.Side): TalrerelButtonLayout = layouts.getValue(side)

    /** The bar on [side], whose [TalrerelButtonLayout.size] is the room it takes from the screen's edge. */
    fun marginFor(side: TalrerelButtonLayout.Side): TalrerelButtonLayout = getLayout(side)
}
