/*
 * Lets an implementer of the three listener interfaces supply only loadItems, updateSelection and
 * refreshIfResumed: a slides-loaded event reloads the items, and an adapter refresh forwards to
 * refreshIfResumed.
 */
package app.shared.client.android.interfaces.controllers

import app.project.shared.android.events.listeners.HomeSlideListener
import com.talrerel.osmose.android.activities.fragments.home.HomeSlideGridFragment
import com.talrerel.osmose.android.interfaces.controllers.HomeController
import ui.recycler.BaseItemAdapter

/** A list of the home slides, as the home controller tells it of loaded slides and selections. */
interface HomeSlidesListener : HomeSlideListener, BaseItemAdapter.RefreshListener, HomeController.SlidesListener {
    fun loadItems()

    override fun onSlidesLoaded() = loadItems()

    fun updateSelection(type: HomeSlideGridFragment.UpdateType)

    fun refreshIfResumed()

    /** The list's items changed: its selection follows. */
    override fun refresh() = refreshIfResumed()
}
