/*
 * Resets the home view pager and turns off swiping on it.
 */
package com.talrerel.osmose.android.activities.fragments.home

object HomeFragmentPagerReset {
    val Action: (HomeViews) -> Unit = { views: HomeViews ->
        with(views.viewPager()) {
            reset()
            setSwipeEnabled(false)
        }
    }
}
