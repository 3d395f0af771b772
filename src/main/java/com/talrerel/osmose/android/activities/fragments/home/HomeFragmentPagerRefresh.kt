/*
 * Refreshes the home view pager after its slides are updated.
 */
package com.talrerel.osmose.android.activities.fragments.home

object HomeFragmentPagerRefresh {

    val Action: (HomeViews) -> Unit = {views  ->
        views.viewPager().refresh()
    }
}
