// Stand-in for the FancyShowCaseView library (me.toptas.fancyshowcase), which is not served here:
// own code with only the members the app calls.
package me.toptas.fancyshowcase.listener

import android.view.View

/** Binds the custom view of a showcase once it is inflated. */
interface OnViewInflateListener {
    fun onViewInflated(view: View)
}
