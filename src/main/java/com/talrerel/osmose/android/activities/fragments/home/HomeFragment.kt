/*
 * Drives the home screen: a paged carousel of slides, a navigation bar with primary and secondary
 * buttons and panels, a furniture popup and an optional animated search button. The fragment
 * registers with a HomeController in onAttach and unregisters in onDetach. The controller holds
 * the slides, the selected slide and the button bindings, and the fragment receives its callbacks
 * through HomeView and PopupListener. View work goes through HomeViews via runWithViewContent,
 * runWhenLaidOut and runIfViewAvailable, with small reusable actions kept in sibling objects.
 * Selecting a point of information loads its furniture from DataCache and hands it to the
 * controller's popup, and the loaded furniture and navigation state are kept in the saved-instance
 * Bundle.
 */
package com.talrerel.osmose.android.activities.fragments.home

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.viewpager.widget.InnersenseViewPager
import com.talrerel.osmose.android.activities.VideoActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.cart.adapter.HomeSlidesPagerAdapter
import com.talrerel.osmose.android.interfaces.controllers.Controller
import com.talrerel.osmose.android.interfaces.controllers.HomeController
import com.talrerel.osmose.android.interfaces.controllers.HomeView
import com.talrerel.osmose.android.poldem.noeme.R
import app.project.ui.AnimationSpeed
import app.project.ui.AnimationType
import app.project.ui.ViewAnimator
import app.ui.showcase.ShowcaseLauncher
import com.talrerel.osmose.android.util.videoplayer.VideoPlayer
import app.popup.ItemPopup.FurnitureItem
import app.popup.ItemPopup.PopupItem
import app.popup.ItemPopup.PopupListener
import core.datalayer.DataCache
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import java.util.ArrayList

class HomeFragment : BaseFragment<HomeViews>(), HomeView, PopupListener {

    /**
     * Key under which the furniture request for the selected point of information is passed to
     * stateTracker.replace.
     */
    enum class HomeTarget {
        FURNITURE
    }

    // Members.
    private var slidesAdapter: HomeSlidesPagerAdapter? = null
    /**
     * Furniture last loaded for the selected point of information. It is cleared on each new
     * selection, written to the saved Bundle only when non-null and restored in onCreate.
     */
    private var currentFurniture: Furniture? = null
    /**
     * Set in onAttach and cleared in onDetach, so the controller!! calls only hold between those
     * two callbacks.
     */
    private var controller: HomeController? = null

    // region HomeView methods
    //-------------------------------------------------------------------------
    override fun updatePager() {
        // Pushes the controller's slides into the adapter. With at least one slide the pager is
        // shown and refreshed; with zero slides it is made INVISIBLE instead.
        slidesAdapter!!.setSlides(controller!!.state.slides)

        if (slidesAdapter!!.count > 0) {
            runWithViewContent(showLoadingAction(false))
            runWithViewContent(HomeFragmentPagerRefresh.Action)
        } else {
            runWithViewContent(showLoadingAction(true))
        }


    }
    //endregion

    //region BaseFragment<HomeViews> methods
    //-------------------------------------------------------------------------
    override fun createViewHolder(root: View): HomeViews
    {
        // The horizontal-scroll flag uses the same orientation and resource test that sets the
        // adapter page width in onCreate.
        return HomeViews(root, useHorizontalScroll())
    }


    override fun onFragmentReady()
    {
        controller!!.onHomeReady()
    }

    override fun onHomeKey(key: Any): Boolean
    {

        // The first lambda calls super.onHomeKey and yields false. The block receives
        // defaultAction and returns whether the key was accepted.
        return runIfViewAvailable({ super.onHomeKey(key); false }) { defaultAction: () -> Boolean -> val views = this

            var isAccepted = true

            // When homeVideoUrl returns null, the whole chain is null. A video key with no URL
            // then fails the catalog test too and ends in defaultAction.
            if (HOME_SCREEN_VIDEO_ID == key && VideoPlayer.homeVideoUrl(views.context).let {url ->
                    url?.let {
                        VideoActivity.startWithUrl(requireActivity(), it)
                    }
                } != null) {
            }
            else if (HOME_SCREEN_CATALOG_ID == key)
            {
                // The catalog key opens the home help showcase, with the key string also passed as
                // its id.
                ShowcaseLauncher(
                    requireActivity(),
                    null,
                    R.layout.showcase_home_nocatalog,
                    R.string.sentence_help_home,
                    HOME_SCREEN_CATALOG_ID).invoke()
            }
            else
            {
                isAccepted = defaultAction()
            }
            isAccepted
        }
    }

    override fun onBackPressed(): Boolean
    {
        // Back is consumed in order: first a navigation step back, then closing an open popup.
        // Only when neither acted does defaultAction decide.
        return runIfViewAvailable({ handleBack() }) { defaultAction: () -> Boolean -> val views = this
            if (views.navigation().goBack(AnimationSpeed.ANIMATE)) {
                return@runIfViewAvailable true
            } else if (views.popup().hide(AnimationSpeed.ANIMATE)) {
                // Tells the controller that the popup now shows no furniture.
                controller!!.updatePopup(this, null)
                return@runIfViewAvailable true
            } else {
                defaultAction()
            }
        }

    }

    // endregion

    override fun onPointOfInterestSelected(ppoi: PhotoPointOfInformation?) {
        // A null point only hides the popup; otherwise just that point's single furniture id is
        // requested.
        if (ppoi != null) {
            // Forget the previously loaded furniture
            currentFurniture = null

            //Request furnitures
            val ids = ArrayList<Long>()
            ids.add(ppoi.furnitureId)
            // Each delivered furniture is stored, an error hides the popup, and completion passes
            // the stored furniture to the popup through loadCurrentFurniture. The callbacks run on
            // the main thread because of observeOn, since they touch views.
            stateTracker.replace(HomeTarget.FURNITURE) {
                DataCache.instance.getFurnitures().byIds(ids)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { furniture -> currentFurniture = furniture },
                        { runWithViewContent(HomeFragmentAnimateAction.Action) },
                        { loadCurrentFurniture() })
            }
        } else {
            runWithViewContent(HomeFragmentAnimateAction.Action)
        }

    }

    override fun onSlideTypeChanged(type: HomeSlideGridFragment.UpdateType) {
        runWithViewContent { val views = this
            // GIVE_FOCUS first steps the navigation back. Then the pager moves to the controller's
            // selected slide by its index in the adapter list.
            if (type == HomeSlideGridFragment.UpdateType.GIVE_FOCUS) {
                views.navigation().goBack(AnimationSpeed.ANIMATE)
            }
            controller!!.state.selectedSlide?.let { slide ->
                views.viewPager().setCurrentItem(slidesAdapter!!.slides.indexOf(slide))
            }

        }
    }

    override fun onResetPager() {
        runWithViewContent(HomeFragmentPagerReset.Action)
    }

    override fun onClose() {
        controller!!.updatePopup(null, null)
    }

    override fun onDetails(item: PopupItem) {
        // Popup items arriving here must be FurnitureItem; any other PopupItem throws
        // ClassCastException on the cast. The same holds for onVisualize.
        controller!!.showDetails((item as FurnitureItem).furniture)
    }

    override fun onVisualize(item: PopupItem) {
        controller!!.visualize((item as FurnitureItem).furniture)
    }

    override fun onNavigationBack() {
        handleBack()
    }

    /**
     * Opens the requested panel without animation once the fragment is started.
     */
    override fun showPanel(primary: Boolean) = runWhenStarted {
        if (primary) navigation().showPrimaryPanel(AnimationSpeed.INSTANT) else navigation().showSecondaryPanel(AnimationSpeed.INSTANT)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Register to the controller.
        controller = controllerProvider!!.getController(Controller.ControllerKey.HOME) as HomeController
        if (controller == null) {
            throw ClassCastException(requireActivity().localClassName + " must implement HomeController")
        }
        // Registration as home view and popup listener is undone in onDetach.
        controller!!.addHomeView(this)
        controller!!.addPopupListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // Restores the furniture saved under CURRENT_FURNITURE_TAG; a missing key leaves it
            // null.
            currentFurniture = savedInstanceState.getSerializable(CURRENT_FURNITURE_TAG) as Furniture?
        }

        //Adapter
        slidesAdapter = HomeSlidesPagerAdapter(childFragmentManager).also { adapter ->
            adapter.pageWidthFraction =
            if (useHorizontalScroll()) PAGE_SIZE_WITH_HORIZONTAL_SCROLL
            else PAGE_SIZE_WITHOUT_HORIZONTAL_SCROLL

            // Each page gets 0.44f of the width when horizontal scroll is used, that is in
            // portrait or with the always flag set, and 1f otherwise.
            adapter.notifyDataSetChanged()
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, b: Bundle?) =
        inflater.inflate(R.layout.fragment_home, container, false).also { root ->
            bindViewContainer(root, b)

            runWithViewContent { val views = this

                val navigation = views.navigation()

                val slideState: HomeController.Binding = controller!!.state.primaryButton.binding
                // Adapt btn size if springboard
                navigation.primaryContainer().layoutParams.width =
                if (navigation.isTablet) {
                    // On tablets the primary container width depends on whether the primary button
                    // is bound as SPRINGBOARD; handheld containers always match the parent.
                    val springboard = slideState === HomeController.Binding.SPRINGBOARD

                    navigation.resources.getDimensionPixelOffset(
                        if (springboard) com.talrerel.osmose.android.poldem.noeme.R.dimen.home_containers_width_springboard
                        else com.talrerel.osmose.android.poldem.noeme.R.dimen.home_containers_width
                    )
                } else // handheld tile width is always full
                        RelativeLayout.LayoutParams.MATCH_PARENT
                // secondary container width
                navigation.secondaryContainer().layoutParams.width =
                if (navigation.isTablet) navigation.resources.getDimensionPixelOffset(com.talrerel.osmose.android.poldem.noeme.R.dimen.home_containers_width)
                else RelativeLayout.LayoutParams.MATCH_PARENT
                val view = views.navigation().backButton()
                view.setOnClickListener { views.navigation().goBack(AnimationSpeed.ANIMATE) }

                views.viewPager().setOffscreenPageLimit(3)
                views.viewPager().setAdapter(slidesAdapter)

                // Configure navigation container, according to current state
                val designerButton =
                    controller!!.state.primaryButton.binding !== HomeController.Binding.INVISIBLE
                val searchButton =
                    controller!!.state.secondaryButton.binding !== HomeController.Binding.INVISIBLE
                // On handheld the button row weighs 2f when both buttons are visible, giving each
                // half the row, and 1f when only one is visible, so it spans the row.
                if (!views.isTablet && views.navigation().buttonsLayout.value is LinearLayout) {
                    (views.navigation().buttonsLayout.value as LinearLayout).weightSum =
                        if (designerButton && searchButton) 2f else 1f
                }

                // configure designer button
                views.navigation().primaryButton().isEnabled = designerButton
                // A button bound as INVISIBLE ends up disabled, GONE and without a click listener;
                // the search button below follows the same rule.
                views.navigation().primaryButton().visibility = if (designerButton) View.VISIBLE else View.GONE
                views.navigation().primaryButton().text =
                    controller!!.state.primaryButton.text
                views.navigation().primaryButton().setOnClickListener(if (designerButton) View.OnClickListener {
                    views.navigation().showPrimaryPanel(AnimationSpeed.ANIMATE)
                } else null)

                // configure search button
                // enabled only if present
                views.navigation().secondaryButton().isEnabled = searchButton
                views.navigation().secondaryButton().visibility = if (searchButton) View.VISIBLE else View.GONE
                views.navigation().secondaryButton().text =
                    controller!!.state.secondaryButton.text
                views.navigation().secondaryButton().setOnClickListener(if (searchButton) View.OnClickListener {
                    views.navigation().showSecondaryPanel(AnimationSpeed.ANIMATE)
                } else null)

                // Search button
                val enablePresentationVideo = views.resources.getBoolean(
                        com.talrerel.osmose.android.poldem.noeme.R.bool.enable_home_search_button)
                // hidden until it is animated in
                views.searchButton().visibility = View.GONE
                // With the enable_home_search_button flag, the button is moved off to the right
                // instantly. After a 400 ms delay it then fades in and slides in from the side,
                // both over 800 ms. A click plays the home video through onHomeKey.
                if (enablePresentationVideo) {
                    val delay = 400L
                    views.searchButton().alpha = 0f

                    // start off to the right
                    ViewAnimator(views.searchButton(), AnimationType.TO_THE_RIGHT, null).apply {
                        speed = AnimationSpeed.INSTANT
                        start()
                    }

                    // fade in
                    ViewAnimator(views.searchButton(), AnimationType.ALPHA_IN, null).apply {
                        duration = 800L
                        this.delay = delay
                        start()
                    }

                    // slide in from the side
                    ViewAnimator(views.searchButton(), AnimationType.FROM_SIDE_HORIZONTAL, null).apply {
                        duration = 800L
                        this.delay = delay
                        setInterpolator(FastOutSlowInInterpolator())
                        start()
                    }

                    // click listener
                    views.searchButton().setOnClickListener { onHomeKey(HOME_SCREEN_VIDEO_ID) }
                }
            }

            runWhenLaidOut { val views = this
                // The listener is kept on views so the same instance is the one added to the
                // pager.
                views.pageChangeListener = PageChangeListener()
                views.pager.addOnPageChangeListener(views.pageChangeListener!!)

                // Restore the navigation panels of the current state without animation
                val navigation = views.navigation()
                // Ordinal 0 shows neither panel, 1 shows the primary and 2 the secondary, all
                // applied instantly. The back button is shown only when a panel is, and any other
                // ordinal changes nothing.
                when (navigation.state.ordinal) {
                    0 -> {
                        navigation.hidePrimaryPanel(AnimationSpeed.INSTANT)
                        navigation.hideSecondaryPanel(AnimationSpeed.INSTANT)
                        navigation.showBackButton(false, AnimationSpeed.INSTANT)
                    }
                    1 -> {
                        navigation.showPrimaryPanel(AnimationSpeed.INSTANT)
                        navigation.hideSecondaryPanel(AnimationSpeed.INSTANT)
                        navigation.showBackButton(true, AnimationSpeed.INSTANT)
                    }
                    2 -> {
                        navigation.showSecondaryPanel(AnimationSpeed.INSTANT)
                        navigation.hidePrimaryPanel(AnimationSpeed.INSTANT)
                        navigation.showBackButton(true, AnimationSpeed.INSTANT)
                    }
                }
                val bottomPadding = views.navigation().bottomOffset()

                if (!views.isTablet) {
                    views.pager.setPadding(views.pager.paddingLeft, views.pager.paddingTop,
                        views.pager.paddingRight, bottomPadding)

                    // 6dp above the navigation
                    val indicators = views.swipeIndicators()
                    // Indicators sit 6 dp above the navigation. At density 2.0 with a 100 px
                    // offset, the bottom margin is 12 + 100 = 112 px. Indicators without margin
                    // layout params are skipped.
                    val indicatorMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f,
                            views.context.resources.displayMetrics).toInt() + bottomPadding
                    indicators.leftIndicator()?.let { indicator ->
                        (indicator.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = indicatorMargin
                    }
                    indicators.rightIndicator()?.let { indicator ->
                        (indicator.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = indicatorMargin
                    }
                }

                (views.searchButtonContainer.layoutParams as RelativeLayout.LayoutParams).bottomMargin =
                    views.resources.getDimensionPixelOffset(
                            com.talrerel.osmose.android.poldem.noeme.R.dimen.home_search_button_bottom_margin) + bottomPadding

                // The popup is marked ready only after all offsets are applied, and then the
                // selected slide is shown on a first load.
                views.popup().ready = true
                showHomeOnFirstLoad(b)
            }
        }

    /**
     * Unregisters from the controller before dropping it; any controller!! call after this throws.
     */
    override fun onDetach() {
        controller?.run {
            removeHomeView(this@HomeFragment)
            removePopupListener(this@HomeFragment)
        }
        controller = null
        super.onDetach()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (currentFurniture != null) {
            outState.putSerializable(CURRENT_FURNITURE_TAG, currentFurniture)
        }

        // Navigation, popup and swipe indicator state are written by HomeFragmentSaveState when
        // the view content is available.
        runWithViewContent(HomeFragmentSaveState(outState))
    }

    override fun onStart() {
        super.onStart()
        // Reloads the controller's slides on every start, not only when updatePager is called.
        slidesAdapter!!.setSlides(controller!!.state.slides)

    }

    /**
     * Determines if the viewpager will show horizontal scroll.
     *
     * @return True if horizontal scroll should be shown, false otherwise.
     */
    private fun useHorizontalScroll(): Boolean {
        // Horizontal scroll is used in portrait, and in every orientation when the resource flag is on.
        return !isLandscape ||
                resources.getBoolean(com.talrerel.osmose.android.poldem.noeme.R.bool.home_always_use_horizontal_scroll)
    }

    /**
     * Hides the pager while there is no slide to show.
     */
    private fun showLoadingAction(show: Boolean): (HomeViews) -> Unit = { views ->
        views.viewPager().visibility = if (show) View.INVISIBLE else View.VISIBLE
    }

    private fun showHomeOnFirstLoad(bundle: Bundle?)
    {
        // Only on a fresh creation, with no saved Bundle, is the pager moved to the controller's
        // selected slide.
        if (bundle == null)
        {
            runWithViewContent { val views = this
                controller?.state?.selectedSlide?.let { slide ->
                    views.viewPager().setCurrentItem(slidesAdapter!!.slides.indexOf(slide))
                }
            }
        }
    }

    /**
     * Shows the furniture loaded for the selected point of information.
     */
    private fun loadCurrentFurniture() {
        runWithViewContent {
            // Does nothing while no furniture is loaded; otherwise shows it in the controller's
            // popup.
            currentFurniture?.let { controller?.updatePopup(this, it) }
        }
    }

    /**
     * Handles on back pressed event from activity when the fragment is on Home.
     */
    private fun handleBack() : Boolean {
        // Without a view the back press counts as handled; with one, the result is whether the
        // popup was hidden.
        return runIfViewAvailable({ true }) { _: () -> Boolean -> val views = this
            views.popup().hide(AnimationSpeed.ANIMATE)
        }
    }

    inner class PageChangeListener : InnersenseViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(i2: Int) {
            super.onPageSelected(i2)

            // update the grid selected item with the current slide
            // in view pager
            if (slidesAdapter != null) {
                // Reports the swiped-to slide to the controller as the selection with
                // UpdateType.SILENT.
                controller?.selectSlide(this@HomeFragment, slidesAdapter!!.slides[i2], HomeSlideGridFragment.UpdateType.SILENT)
            }
        }
    }

    companion object {

        /**
         * Fraction of the pager width given to each page, chosen in onCreate.
         */
        const val PAGE_SIZE_WITH_HORIZONTAL_SCROLL = 0.44f
        const val PAGE_SIZE_WITHOUT_HORIZONTAL_SCROLL = 1f
        private const val CURRENT_FURNITURE_TAG = "CURRENT_FURNITURE_TAG"
        private const val HOME_SCREEN_VIDEO_ID = "HOME_SCREEN_VIDEO_ID"
        private const val HOME_SCREEN_CATALOG_ID = "HOME_SCREEN_CATALOG_ID"
    }
}
