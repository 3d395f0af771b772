/*
 * Pads the view by the system bars' insets on all four sides each time insets arrive. It returns
 * CONSUMED, so the view's children get no insets to apply a second time.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.view.View
import androidx.core.view.WindowInsetsCompat

/** Keeps the 3D screen's bars and banner clear of the system bars: the screen applies the insets itself. */
class VisualizationInsetsListener(private val fragment: VisualizationMainFragment) : (View, WindowInsetsCompat) -> WindowInsetsCompat {
    override fun invoke(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
        return WindowInsetsCompat.CONSUMED
    }
}
