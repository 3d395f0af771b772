/*
 * Removes the fragment AddRecap added under its tag, through a toolbox transaction with the same
 * flags AddRecap used. When no such fragment exists, nothing happens.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager

object RemoveAddToCart : Function2<VisualizationCallbacks, FragmentManager, Unit> {
    override fun invoke(callbacks: VisualizationCallbacks, manager: FragmentManager) {
        val tagged = manager.findFragmentByTag("tooladdtocart_fragment_tag")
        tagged?.let {
            callbacks.beginToolboxTransaction(manager, true, false).remove(it).commitNow()
        }
    }
}
