/*
 * Contract of a home screen view, told by HomeController of slide loads, point and slide-type
 * changes, pager resets and back navigation.
 */
package com.talrerel.osmose.android.interfaces.controllers

import com.talrerel.osmose.android.activities.fragments.home.HomeSlideGridFragment
import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation

/** The home screen as [HomeController] tells it of changes. */
interface HomeView : HomeController.SlidesListener {
    fun updatePager()

    /**
     * By default a view meets loaded slides by refreshing its pager; a view may override this.
     */
    override fun onSlidesLoaded() = updatePager()

    fun onPointOfInterestSelected(ppoi: PhotoPointOfInformation?)

    fun onSlideTypeChanged(type: HomeSlideGridFragment.UpdateType)

    fun onResetPager()

    fun onNavigationBack()

    /** Opens the primary panel, or the secondary one, as the user would. */
    fun showPanel(primary: Boolean)
}
