/*
 * Hides the home popup with animation when no furniture is shown.
 */
package com.talrerel.osmose.android.activities.fragments.home

import app.project.ui.AnimationSpeed

object HomeFragmentAnimateAction {

    val Action : (HomeViews) -> Unit = {views  ->
        views.popup().hide(AnimationSpeed.ANIMATE)
   }
}
