/*
 * Contract of the home controller and of the types it shares with the home screen. Its State holds
 * the two navigation buttons, fixed when the state is made. It also holds the slides and the
 * selected slide, point and popup furniture, which change as the user acts. Views, popup listeners
 * and slide listeners register through add and remove pairs, and attachPopup supplies the popup
 * that updatePopup then uses.
 */
package com.talrerel.osmose.android.interfaces.controllers

import app.popup.ItemPopup
import app.project.ui.AnimationSpeed
import app.shared.client.android.interfaces.controllers.HomeSlidesListener
import app.ui.showcase.PointSelectionCallback
import com.talrerel.osmose.android.activities.fragments.home.HomeSlideGridFragment
import com.talrerel.osmose.android.util.views.InteractiveImageView
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.HomePageShortcut
import com.talrerel.osmose.core.model.objects.server.HomeSlide
import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation

/**
 * The home screen's controller, owned by the host under [Controller.ControllerKey.HOME]: it holds
 * the slides and the selected one, the two navigation buttons and the furniture popup, and tells
 * the home views, the slide list and the trend photos of each change.
 */
interface HomeController : PointSelectionCallback {

    /** What a navigation button opens; INVISIBLE hides the button. */
    enum class Binding { SPRINGBOARD, CATALOG, SLIDES, INVISIBLE }

    /** How the shortcut tiles of a homepage are laid out. */
    enum class ShortcutsStyle { DEFAULT, IMAGE_ONLY, FEATURED_FIRST, CARDS, LARGE_SQUARES, SMALL_SQUARES, SHARE, FULL_ROW }

    /**
     * Both fields are var, so a button can be rebound or retitled in place; a null text is
     * allowed.
     */
    class Button(var binding: Binding, var text: String?)

    /**
     * The two buttons stay the same for the life of the state, while the slide list and the
     * selections change; each selection may be null.
     */
    class State(val primaryButton: Button, val secondaryButton: Button) {
        val slides = ArrayList<HomeSlide>()
        var selectedSlide: HomeSlide? = null
        var selectedPoint: PhotoPointOfInformation? = null
        var popupFurniture: Furniture? = null
    }

    val state: State

    /** Loads the slides from the cache once. */
    fun init()

    /** The home screen is shown and laid out: time for its first-use tip. */
    fun onHomeReady()

    fun shortcutsStyle(): ShortcutsStyle

    /** [origin] selected [slide]; every other view follows, giving it focus or not by [type]. */
    fun selectSlide(origin: Any, slide: HomeSlide, type: HomeSlideGridFragment.UpdateType)

    /** Shows [furniture] in the popup, or closes the popup and the selected point when null. */
    fun updatePopup(origin: Any?, furniture: Furniture?)

    fun showDetails(furniture: Furniture)

    /** Opens what a homepage shortcut points to. */
    fun openShortcut(shortcut: HomePageShortcut)

    /** A tap on a slide's photo: the home views close what they show over it. */
    fun onNavigationBack()

    fun visualize(furniture: Furniture)

    fun addHomeView(view: HomeView)

    fun removeHomeView(view: HomeView)

    fun addPopupListener(listener: ItemPopup.PopupListener)

    fun removePopupListener(listener: ItemPopup.PopupListener)

    fun addListener(listener: HomeSlidesListener)

    fun removeListener(listener: HomeSlidesListener)

    /** The popup of the shown home views, where [updatePopup] shows the furniture. */
    fun attachPopup(popup: Popup)

    fun onPhotoViewCreated(view: InteractiveImageView)

    fun onPhotoViewDestroyed(view: InteractiveImageView)

    /** Told by the slide refresh that the slides are loaded. */
    interface SlidesListener {
        fun onSlidesLoaded()
    }

    /** The furniture popup of a home view. */
    interface Popup {
        /**
         * show takes the listener that the popup reports to, along with the item to show.
         */
        fun show(listener: ItemPopup.PopupListener, item: ItemPopup.PopupItem)

        fun hide(animationSpeed: AnimationSpeed): Boolean
    }
}
