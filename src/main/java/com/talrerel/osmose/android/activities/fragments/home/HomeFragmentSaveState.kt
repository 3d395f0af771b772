/*
 * Writes the home view state into the given Bundle: navigation state, popup state and swipe
 * indicator state.
 */
package com.talrerel.osmose.android.activities.fragments.home

import android.os.Bundle

internal class HomeFragmentSaveState
/**
 * Constructor.
 *
 * @param bundle The [Bundle].
 */
constructor(private val bundle: Bundle) : (HomeViews) -> Unit {

    override fun invoke(views: HomeViews) {
        val navigation = views.navigation()
        bundle.run {
            putSerializable("HOME_FRAGMENT_NAVIGATION_STATE_TAG", navigation.state)
            views.popup().saveInstanceState(this)
            val indicators = views.swipeIndicators()
            // The indicators store their state under their own stateKey rather than a fixed tag.
            putSerializable(indicators.stateKey, indicators.state)
        }
    }
}
