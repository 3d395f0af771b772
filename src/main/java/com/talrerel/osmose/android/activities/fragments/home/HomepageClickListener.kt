/*
 * Turns a tap on a homepage photo into the home controller's back navigation.
 */
package com.talrerel.osmose.android.activities.fragments.home

import android.view.View

/** A tap on a homepage's photo closes what the home shows over it. */
class HomepageClickListener(private val fragment: SlideHomepageFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        // Does nothing when the fragment has no home controller.
        fragment.homeController?.onNavigationBack()
    }
}
