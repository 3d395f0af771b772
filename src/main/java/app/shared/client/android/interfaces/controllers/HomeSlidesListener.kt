package app.shared.client.android.interfaces.controllers

import app.project.shared.android.events.listeners.HomeSlideListener
import com.talrerel.osmose.android.activities.fragments.home.HomeSlideGridFragment

/** A list of the home slides, as the home controller tells it of loaded slides and selections. */
interface HomeSlidesListener : HomeSlideListener {
    fun loadItems()

    fun updateSelection(type: HomeSlideGridFragment.UpdateType)

    fun refreshIfResumed()
}
