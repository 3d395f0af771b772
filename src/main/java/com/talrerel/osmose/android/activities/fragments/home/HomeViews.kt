/*
 * Wraps the home screen's views and keeps the state of its navigation panels, popup and swipe
 * arrows. onCreate2 restores the open panel, the popup and the arrows from the saved bundle.
 * Restoring the arrows also hooks them to the pager's page and adapter changes. Setting the
 * navigation state switches the host's toolbar between drawer and back, keeping it in step with
 * the panels. Opening one panel hides the other and shows the back button, and goBack hides both.
 * The popup shows items only once ready is set, which also attaches it to the home controller.
 */
package com.talrerel.osmose.android.activities.fragments.home

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.viewpager.widget.InnersenseViewPager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import android.database.DataSetObserver
import app.base.ToolbarBehavior
import app.client.lib.android.interfaces.base.AppController
import app.popup.ItemPopup
import app.project.ui.AnimationSpeed
import app.project.ui.AnimationType
import app.project.ui.ViewAnimator
import app.ui.showcase.ScreenBase
import com.talrerel.osmose.android.interfaces.controllers.Controller
import com.talrerel.osmose.android.interfaces.controllers.HomeController
import com.talrerel.osmose.android.poldem.noeme.R

/**
 * The views of the home screen: the slide pager with its swipe indicators, the navigation
 * buttons and their panels, the presentation video button and the furniture popup.
 *
 * @param useHorizontalScroll whether the next slide shows beside the current one, in which case
 * no swipe indicator is needed.
 */
class HomeViews(root: View, private val useHorizontalScroll: Boolean) : ScreenBase(root) {

    /** Which navigation panel is open; ordinals 0, 1 and 2 are stored and restored. */
    enum class NavigationState { NONE, PRIMARY, SECONDARY }

    /** Which swipe indicators show. */
    enum class IndicatorsState { NONE, LEFT, RIGHT, BOTH }

    /**
     * Looked up on first use.
     */
    val pager: InnersenseViewPager by lazy { findView<InnersenseViewPager>(R.id.fragment_home_pager) }
    var pageChangeListener: InnersenseViewPager.SimpleOnPageChangeListener? = null
    val searchButtonContainer: View by lazy { findView<View>(R.id.fragment_home_search_button_container) }

    /**
     * The helpers are created on first use, and each one looks up its own views.
     */
    private val navigation by lazy { Navigation() }
    private val popup by lazy { Popup() }
    private val swipeIndicators by lazy { SwipeIndicators() }

    fun navigation() = navigation

    fun viewPager() = pager

    fun popup() = popup

    fun swipeIndicators() = swipeIndicators

    fun searchButton(): View = findView(R.id.fragment_home_search_button)

    override fun onCreate2(savedInstanceState: Bundle?) {
        super.onCreate2(savedInstanceState)
        (savedInstanceState?.getSerializable("HOME_FRAGMENT_NAVIGATION_STATE_TAG") as NavigationState?)?.let {
            navigation.state = it
        }
        // Reading popup here creates it, which looks up the popup view and builds its ItemPopup.
        popup.itemPopup.onCreate2(savedInstanceState)
        // restore also adds the pager's page and adapter listeners, so from here on the arrows
        // follow the pager.
        swipeIndicators.restore(savedInstanceState)
    }

    /** The two navigation buttons, the panels they open and the back button that closes them. */
    inner class Navigation {
        /** The toolbar's button goes back while a panel is open, else it opens the drawer. */
        var state = NavigationState.NONE
            set(value) {
                // The value is stored first and then the host is told; a host that is not an
                // AppController leaves only the field changed.
                field = value
                (context as? AppController)?.setToolbarBehavior(if (value == NavigationState.NONE) ToolbarBehavior.DRAWER else ToolbarBehavior.BACK)
            }
        val isTablet get() = this@HomeViews.isTablet
        val resources get() = this@HomeViews.resources
        val buttonsLayout: Lazy<View> = lazy { findView<View>(R.id.fragment_home_buttons) }

        fun primaryContainer(): View = findView(R.id.fragment_home_primary_container)

        fun secondaryContainer(): View = findView(R.id.fragment_home_secondary_container)

        fun backButton(): View = findView(R.id.fragment_home_back)

        fun primaryButton(): Button = findView(R.id.fragment_home_primary_button)

        fun secondaryButton(): Button = findView(R.id.fragment_home_secondary_button)

        /**
         * The state is set before the animations start, so the toolbar already offers back while
         * the primary panel slides in and the secondary one leaves.
         */
        fun showPrimaryPanel(speed: AnimationSpeed) {
            state = NavigationState.PRIMARY
            animate(primaryContainer(), AnimationType.FROM_SIDE_VERTICAL, speed)
            hideSecondaryPanel(speed)
            showBackButton(true, speed)
        }

        /**
         * The same order as showPrimaryPanel, with the two panels' roles swapped.
         */
        fun showSecondaryPanel(speed: AnimationSpeed) {
            state = NavigationState.SECONDARY
            animate(secondaryContainer(), AnimationType.FROM_SIDE_VERTICAL, speed)
            hidePrimaryPanel(speed)
            showBackButton(true, speed)
        }

        /**
         * hide only animates a visible view, so hiding a closed panel does nothing.
         */
        fun hidePrimaryPanel(speed: AnimationSpeed) = hide(primaryContainer(), speed)

        fun hideSecondaryPanel(speed: AnimationSpeed) = hide(secondaryContainer(), speed)

        fun showBackButton(show: Boolean, speed: AnimationSpeed) {
            if (show) animate(backButton(), AnimationType.ALPHA_IN, speed) else hide(backButton(), speed)
        }

        /** Closes the open panel; false when none is open. */
        fun goBack(speed: AnimationSpeed): Boolean {
            // Nothing is open, so the caller has to handle the back press itself.
            if (state == NavigationState.NONE) return false
            state = NavigationState.NONE
            hidePrimaryPanel(speed)
            hideSecondaryPanel(speed)
            showBackButton(false, speed)
            return true
        }

        /** The height that the buttons take at the bottom of the screen. */
        fun bottomOffset(): Int = buttonsLayout.value.let { if (it.visibility == View.GONE) 0 else it.height }

        private fun hide(view: View, speed: AnimationSpeed) {
            if (view.visibility == View.VISIBLE) {
                // The back button fades out and the panels slide to the bottom; the identity check
                // compares against a fresh lookup of the back button.
                animate(view, if (view === backButton()) AnimationType.ALPHA_OUT else AnimationType.TO_THE_BOTTOM, speed)
            }
        }

        /**
         * Each call builds a new animator for the view at the given speed and starts it at once.
         */
        private fun animate(view: View, type: AnimationType, speed: AnimationSpeed) =
            ViewAnimator(view, type).apply { setSpeed(speed) }.start()
    }

    /**
     * The furniture popup. Once the screen is laid out it is ready, and it joins the home
     * controller, which shows its furniture there.
     */
    inner class Popup : HomeController.Popup {
        /**
         * Made when the popup is first used, from the popup's view.
         */
        val itemPopup = ItemPopup(findView(R.id.fragment_home_popup), "HOME")

        /**
         * Setting it to true attaches the popup to the home controller each time; setting it to
         * false only stops show.
         */
        var ready = false
            set(value) {
                field = value
                // If the host is not an AppController, or its home controller is not a
                // HomeController, the popup is not attached.
                if (value) {
                    ((context as? AppController)?.getController(Controller.ControllerKey.HOME) as? HomeController)
                        ?.attachPopup(this)
                }
            }

        override fun show(listener: ItemPopup.PopupListener, item: ItemPopup.PopupItem) {
            // Items that arrive before ready are dropped, not queued.
            if (ready) itemPopup.show(listener, item, AnimationSpeed.ANIMATE)
        }

        /**
         * Returns what ItemPopup.hide returns, whether or not the popup is ready.
         */
        override fun hide(animationSpeed: AnimationSpeed): Boolean = itemPopup.hide(animationSpeed)

        /**
         * The counterpart of the itemPopup.onCreate2 call in onCreate2.
         */
        fun saveInstanceState(outState: Bundle) = itemPopup.saveState(outState)
    }

    /** The arrows that tell that there are more slides on one side or both. */
    inner class SwipeIndicators {
        /**
         * The key under which restore reads back the saved state.
         */
        val stateKey = "HOME_FRAGMENT_SWIPE_INDICATORS_STATE_TAG"
        var state = IndicatorsState.NONE
            private set

        /**
         * Recomputes the arrows when the current adapter's data changes; the adapter-change
         * listener in restore moves it from adapter to adapter.
         */
        private val observer = object : DataSetObserver() {
            override fun onChanged() = update()
        }

        fun leftIndicator(): View? = findView(R.id.fragment_home_swipe_left)

        fun rightIndicator(): View? = findView(R.id.fragment_home_swipe_right)

        internal fun restore(savedInstanceState: Bundle?) {
            // The saved arrows show at once, before the pager's data is known; with no saved state
            // both are hidden.
            apply(savedInstanceState?.getSerializable(stateKey) as IndicatorsState? ?: IndicatorsState.NONE)
            pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) = update()
            })
            // The observer moves to the new adapter, so only the current one is watched, and the
            // arrows are recomputed for it at once.
            pager.addOnAdapterChangeListener { _, old: PagerAdapter?, new: PagerAdapter? ->
                old?.unregisterDataSetObserver(observer)
                new?.registerDataSetObserver(observer)
                update()
            }
        }

        /** Shows the arrows toward the slides beside the current one. */
        fun update() {
            // With no adapter the count is 0, so neither arrow shows.
            val count = pager.adapter?.count ?: 0
            val current = pager.currentItem
            // With 5 slides and slide 0 current, left is false and right is true (0 < 4), giving
            // RIGHT; on slide 2 both are true, giving BOTH; horizontal scroll turns both off.
            val left = !useHorizontalScroll && current > 0
            val right = !useHorizontalScroll && current < count - 1
            apply(
                when {
                    left && right -> IndicatorsState.BOTH
                    left -> IndicatorsState.LEFT
                    right -> IndicatorsState.RIGHT
                    else -> IndicatorsState.NONE
                }
            )
        }

        /**
         * Either arrow view may be missing from the layout; the state is recorded anyway.
         */
        private fun apply(newState: IndicatorsState) {
            state = newState
            leftIndicator()?.visibility =
                if (newState == IndicatorsState.LEFT || newState == IndicatorsState.BOTH) View.VISIBLE else View.GONE
            rightIndicator()?.visibility =
                if (newState == IndicatorsState.RIGHT || newState == IndicatorsState.BOTH) View.VISIBLE else View.GONE
        }
    }
}
