/*
 * Shows the datasheet of one catalog furniture item as a vertical list of description rows, with
 * an optional header photo and a photo album that can be opened over it. onAttach reads the
 * catalog item from the arguments, gets the datasheet controller from the catalog controller,
 * resets it, registers this fragment as its listener and starts the load. Once data is loaded,
 * through onDataLoaded or through onStart, updateContent turns the controller state's views into
 * adapter items and runs the entry animation. The adapter then calls bindItem for each row, which
 * fills the buttons, fields, texts or album from the loaded configuration. popUpState, kept across
 * recreation through the saved-state bundle, records whether the album fragment is open and gates
 * opening and closing it.
 */
package com.talrerel.osmose.android.activities.fragments.datasheet

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator

import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.internal.measurement.ScreenHelpers
import app.base.BaseActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.adapters.AlbumAdapter
import com.talrerel.osmose.android.adapters.AlbumPhoto
import app.cart.adapter.FurnitureDescriptionAdapter
import com.talrerel.osmose.android.showcase.ModeResolver
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController
import com.talrerel.osmose.android.interfaces.controllers.datasheet.CatalogFragmentHost
import com.talrerel.osmose.android.interfaces.controllers.datasheet.DatasheetController
import com.talrerel.osmose.android.interfaces.controllers.datasheet.DatasheetControllerHost
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import app.project.ui.AnimationSpeed
import app.project.ui.AnimationType
import app.project.ui.BackgroundStyler
import app.project.ui.ViewAnimator
import app.project.ui.ViewUtils
import com.talrerel.osmose.android.util.recycler.GridLayoutManager
import ui.recycler.RecyclerBuilder
import app.ui.showcase.ScreenBase
import com.talrerel.osmose.android.util.ui.ShowcaseButtons
import app.ui.showcase.ShowcaseLauncher
import com.talrerel.osmose.android.util.ui.ViewStyle
import app.lib.common.core.database.storage.BookmarkStorage
import core.datalayer.DataCache
import core.datalayer.cached.VersionData
import com.talrerel.osmose.core.model.application.Model
import app.core.model.PhotoStyle
import app.analytics2.AnalyticsEvents
import app.analytics2.EventSink.EventAction
import app.analytics2.RefreshTarget
import com.talrerel.osmose.core.logic.modes.ModeUtils
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs
import com.talrerel.osmose.core.model.objects.server.FurnitureDynamicField
import eu.davidea.viewholders.FlexibleViewHolder
import com.talrerel.osmose.shared.model.furniture.fields.sorting.util.FurnitureFieldSorter

import java.io.File
import java.io.IOException

import unnamed.DatasheetAction

/**
 * Plays three roles: catalog fragment host, datasheet controller listener (registered with
 * addListener(this) in onAttach), and the binder the description adapter calls to fill its rows.
 */
class DatasheetFragment : BaseFragment<DatasheetScreen>(), CatalogFragmentHost, DatasheetControllerHost, FurnitureDescriptionAdapter.DescriptionBinder {

    companion object {
        /**
         * Shared by every instance and used for the header photo: it fits and centres the image,
         * shows the no-photo placeholder while loading or when no photo loads, and scales the
         * decoded size by ViewUtils.LOW_HEAP_MULT.
         */
        private val glideOptions: RequestOptions =
                ScreenHelpers.glideOptions(PhotoStyle.FIT_CENTER)
                .placeholder(R.drawable.placeholder_no_photo).sizeMultiplier(ViewUtils.LOW_HEAP_MULT)
    }

    /**
     * Returns false unconditionally, whatever the state of the fragment.
     */
    override fun requiresActivityIntervention(): Boolean {
        return false
    }

    /**
     * Handles only the visualize help key, which is also the key onFragmentReady passes to
     * displayShowcase. For that key it launches the showcase with its layout and help sentence and
     * returns true to report the request as handled. Any other key returns false, leaving the
     * request to the caller.
     */
    override fun onHelpRequested(key: Any): Boolean {
        if ("FURNITURE_SCREEN_VISUALIZE_ID" == key) {
            val activity = requireActivity()
            val launcher = ShowcaseLauncher(activity, null, R.layout.showcase_details_visualize, R.string.sentence_help_furniture, "FURNITURE_SCREEN_VISUALIZE_ID")
            launcher.invoke()
            return true
        }
        return false
    }

    /**
     * Set in onAttach and cleared in onDetach. Every callback reads it through a null check, so a
     * call that arrives after detach does nothing.
     */
    private var datasheetController: DatasheetController? = null

    /**
     * Owner of the datasheet controller. It is also notified when the datasheet is shown and
     * passed to each button action.
     */
    private var catalogController: CatalogController? = null
    /**
     * The item read from the arguments. Its configuration pair supplies the furniture id to load
     * and receives the loaded configuration in updateContent.
     */
    private var catalogItem: CatalogItem? = null
    /**
     * Created in onCreate, before onCreateView hands it to the list recycler.
     */
    private var adapter: FurnitureDescriptionAdapter? = null
    /**
     * HIDDEN unless the album fragment was opened. openAlbum and closeAlbum each act only from the
     * opposite state, so repeated calls do not stack or double-remove album fragments.
     */
    private var popUpState: PopUpState = PopUpState.HIDDEN
    /**
     * Built lazily on the first ALBUM bind and then reused for the life of the fragment, so its
     * styling and listener are set once.
     */
    private var albumAdapter: AlbumAdapter? = null

    /**
     * Requires the inner bundle and the catalog item in the arguments, and requires
     * controllerProvider and targetedController to be set before attach. Each missing piece throws
     * on its `!!`.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        val innerBundle = requireArguments().getBundle("DATASHEET_INNER_BUNDLE_KEY")!!
        val item = innerBundle.getParcelable<CatalogItem>("DATASHEET_CATALOG_ITEM_KEY")!!
        catalogItem = item

        val catalogController = this.controllerProvider!!.getController(this.targetedController!!) as CatalogController
        val datasheetController = catalogController.datasheetController()
        this.catalogController = catalogController
        this.datasheetController = datasheetController

        // The controller is reset before this fragment registers and loads, so it begins from a
        // clean datasheet state for this item.
        datasheetController.reset()
        datasheetController.addListener(this)
        // With no configuration pair or no furniture id, nothing is loaded. updateContent then
        // finds no configuration and returns without filling the list.
        val furnitureId = item.configurationPair?.furnitureId
        if (furnitureId != null) {
            datasheetController.load(furnitureId, catalogController.parametricInformation())
        }

    }

    /**
     * Wraps the inflated root in the DatasheetScreen that the runWithViewContent blocks receive as
     * their receiver.
     */
    override fun createViewHolder(root: View): DatasheetScreen {
        return DatasheetScreen(root)
    }

    /**
     * The transaction is handed to runWhenStopped, but popUpState switches to ALBUM right away,
     * outside the block. The album replaces whatever is in the description container under the tag
     * that closeAlbum looks up. It opens in drawer mode exactly when the targeted controller is in
     * the drawer, and it receives the photo index to start from.
     */
    override fun openAlbum(initialPosition: Int) {
        if (popUpState == PopUpState.HIDDEN) {
            runWhenStopped { fm: FragmentManager ->
                val tempController = this@DatasheetFragment.targetedController!!
                val transaction = fm.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                val fragment = FurnitureAlbumFragment()
                val arguments = Bundle()
                BaseFragment.putOpeningArgs(arguments, if (tempController.isInDrawer) BaseFragment.OpeningMode.DRAWER else BaseFragment.OpeningMode.NORMAL, tempController)
                arguments.putInt("INITIAL_POSITION_KEY", initialPosition)
                fragment.arguments = arguments
                transaction.replace(R.id.fragment_description_container, fragment, "FurnitureAlbumFragmentTag").commit()
            }
            popUpState = PopUpState.ALBUM
        }
    }

    /**
     * Resets popUpState to HIDDEN even when no fragment with the album tag is found. In that case
     * nothing is removed.
     */
    override fun closeAlbum() {
        if (popUpState == PopUpState.ALBUM) {
            runWhenStopped { fm: FragmentManager ->
                val fragment = fm.findFragmentByTag("FurnitureAlbumFragmentTag")
                fragment?.let {
                    fm
                            .beginTransaction()
                            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                            .remove(fragment)
                            .commit()
                }
            }
            popUpState = PopUpState.HIDDEN
        }
    }

    /**
     * Does not close the album itself. It asks the datasheet controller for the close and reports
     * true only when the album was open. popUpState is left unchanged here and is reset only when
     * closeAlbum runs.
     */
    override fun collapseAlbumIfOpen(): Boolean {
        var hadOpenedAlbum = false
        if (popUpState == PopUpState.ALBUM) {
            datasheetController?.requestAlbumClose()
            hadOpenedAlbum = true
        }
        return hadOpenedAlbum
    }

    /**
     * Listener callback from the datasheet controller once a load has finished.
     */
    override fun onDataLoaded() {
        updateContent()
    }

    /**
     * Restores popUpState so the open/close guards stay in step with the album fragment after
     * recreation. A missing or null saved value falls back to HIDDEN. The fragment is passed twice
     * to the adapter, once as context owner and once as its DescriptionBinder.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        savedInstanceState?.let {
            popUpState = it.getSerializable("FurnitureDescriptionFragmentPopUpState") as PopUpState? ?: PopUpState.HIDDEN
        }
        adapter = FurnitureDescriptionAdapter(this, this)
    }

    /**
     * Sets up the description list as a vertical linear recycler on the adapter built in onCreate.
     * It adds the fragment's scroll listener and starts the screen with an offset of 0.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = inflateView(inflater, container, savedInstanceState, R.layout.fragment_description)
        this.runWithViewContent {
            val screen = this
            this@DatasheetFragment.addRecycler(RecyclerBuilder.createLinear(screen.recyclerView(), this@DatasheetFragment.adapter!!, RecyclerView.VERTICAL))
            screen.recyclerView().addOnScrollListener(DatasheetScrollListener(this@DatasheetFragment))
            screen.applyOffset(0)
        }
        return layout
    }

    /**
     * The listener is removed before the reference is dropped, so the controller no longer calls
     * into this fragment after detach.
     */
    override fun onDetach() {
        catalogController = null

        datasheetController?.removeListener(this)
        datasheetController = null

        super.onDetach()
    }

    /**
     * PopUpState is an enum, so it can be stored directly as a Serializable.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("FurnitureDescriptionFragmentPopUpState", popUpState)
    }

    /**
     * Rebuilds the list when the data is already loaded, for example when it loaded while the
     * fragment was stopped. A null state compares as not true and is skipped.
     */
    override fun onStart() {
        super.onStart()

        if (datasheetController?.state()?.isLoaded() == true) {
            this.updateContent()
        }
    }

    /**
     * Shows the visualize showcase only when ModeResolver allows it for this context and key.
     */
    override fun onFragmentReady() {
        if (ModeResolver.shouldShow(requireContext(), "FURNITURE_SCREEN_VISUALIZE_ID")) {
            this.controllerProvider!!.displayShowcase("FURNITURE_SCREEN_VISUALIZE_ID")
        }
    }

    /**
     * Reports the datasheet action for the loaded furniture, which pairs with recordStartTime in
     * updateContent. It reports only when the state is loaded and a configuration exists;
     * otherwise nothing is sent.
     */
    override fun onStop() {
        datasheetController?.let { tempController ->
            tempController.state()?.let { loading ->
                if (loading.isLoaded()) {
                    tempController.state().configuration?.let { AnalyticsEvents.reportSlowAction(EventAction.DATASHEET, it.furniture()) }
                }
            }
        }
        super.onStop()
    }

    /**
     * Each prerequisite that is missing ends the block quietly: controllers, item, configuration
     * pair, adapter, or a loaded configuration. Once they are present, the loaded configuration is
     * written back into the item's configuration pair before the datasheet is marked as shown and
     * timing starts.
     */
    fun updateContent() {
        this.runWithViewContent {
            val screen = this
            val tempController = this@DatasheetFragment.datasheetController ?: return@runWithViewContent
            val tempCatalogController = this@DatasheetFragment.catalogController ?: return@runWithViewContent
            val catalogItem = this@DatasheetFragment.catalogItem ?: return@runWithViewContent
            val configurationPair = catalogItem.configurationPair ?: return@runWithViewContent
            val adapter = this@DatasheetFragment.adapter ?: return@runWithViewContent
            val loadedConfiguration = tempController.state().configuration ?: return@runWithViewContent
            configurationPair.configuration = loadedConfiguration
            tempCatalogController.notifyDatasheetShown()
            AnalyticsEvents.recordStartTime(EventAction.DATASHEET, loadedConfiguration.furniture())
            // One item per entry of the state's views, in that order. The two spacer items are
            // added only when the list is non-empty, so an empty views list produces an empty
            // adapter with no spacers.
            val itemsToSet = ArrayList<FurnitureDescriptionAdapter.DescriptionItem>()
            for (type in tempController.state().views) {
                itemsToSet.add(adapter.DescriptionItem(type))
            }

            if (!itemsToSet.isEmpty()) {
                // With a header image, the top spacer is a fixed dimension. Without one, it is the
                // provider's top offset plus the item spacer, so the first row starts below the
                // top chrome. The two spacers differ only by their boolean flag and their height.
                val marginTop: Int = if (tempController.state().hasHeaderImage)
                    screen.resources.getDimensionPixelOffset(R.dimen.furniture_description_top_margin)
                else
                    this@DatasheetFragment.controllerProvider!!.topOffset() + screen.resources.getDimensionPixelOffset(R.dimen.furniture_description_items_spacer)
                itemsToSet.add(adapter.DescriptionItem(false, marginTop))
                val marginBottom = screen.resources.getDimensionPixelOffset(R.dimen.furniture_description_bottom_margin)
                itemsToSet.add(adapter.DescriptionItem(true, marginBottom))
            }

            // The update is posted to the adapter's handler, so it runs after the current work on
            // that handler. itemsToSet is not touched after this point.
            adapter.handler.post {
                adapter.updateItems(itemsToSet)
            }

            // The header shows the main photo at a tenth of its size as a thumbnail first, with
            // the shared Glide options. A null photo URL is passed to Glide as it is.
            if (tempController.state().hasHeaderImage) {
                screen.image().visibility = View.VISIBLE
                // prepare to load the image in the header
                screen.image().set(
                        Glide.with(this@DatasheetFragment).load(loadedConfiguration.furniture().mainPhoto?.asDocument()?.asUrl()).apply(glideOptions).thumbnail(0.1f)
                )
            } else {
                screen.image().visibility = View.GONE
            }

            // Once content is bound, the placeholder is hidden in every case.
            screen.placeholderImage.value.visibility = View.GONE

            // Runs only while the recycler is not yet visible, so later calls from onStart or
            // reloads do not replay the entry. The list enters after a delay of 200 and the photo
            // after 400. With a null or empty catalog history, these become 300 and 500. In both
            // cases the photo follows the list by 200.
            if (screen.recyclerView().visibility != View.VISIBLE) {
                var recyclerAnimationDelay = 200
                var imageAnimationDelay = 400

                val history = tempCatalogController.state().history
                if (history == null || history.isEmpty()) {
                    recyclerAnimationDelay = 300
                    imageAnimationDelay = 500
                }

                // These instant hide animations first put the list below its place and the photo
                // at zero alpha. The delayed animators that follow then start from those
                // positions.
                val hideRecyclerAnimator = ViewAnimator(screen.recyclerView(), AnimationType.TO_THE_BOTTOM, null)
                hideRecyclerAnimator.speed = AnimationSpeed.INSTANT
                hideRecyclerAnimator.start()
                val hideImageAnimator = ViewAnimator(screen.image(), AnimationType.ALPHA_OUT, null)
                hideImageAnimator.speed = AnimationSpeed.INSTANT
                hideImageAnimator.start()

                val recyclerViewAnimator = ViewAnimator(screen.recyclerView(), AnimationType.FROM_SIDE_VERTICAL, null)
                recyclerViewAnimator.delay = recyclerAnimationDelay.toLong()
                // The low overshoot tension of 0.5 makes the list go slightly past its final
                // position before it settles, over 450.
                recyclerViewAnimator.setInterpolator(OvershootInterpolator(0.5f))
                recyclerViewAnimator.duration = 450
                recyclerViewAnimator.start()
                val imageAnimator = ViewAnimator(screen.image(), AnimationType.ALPHA_IN, null)
                imageAnimator.delay = imageAnimationDelay.toLong()
                imageAnimator.duration = 450
                imageAnimator.start()
            }
        }
    }

    /**
     * Reacts only to a BOOKMARKS refresh. It rebinds the DETAILS row so the bookmark button shows
     * the current BookmarkStorage state.
     */
    override fun refresh(vararg refreshables: RefreshTarget) {
        if (BaseActivity.shouldRefresh(RefreshTarget.BOOKMARKS, false, *refreshables)) {
            this.runWithViewContent {
                val screen = this
                val tempController = this@DatasheetFragment.datasheetController
                val tempAdapter = this@DatasheetFragment.adapter

                if (tempAdapter == null || tempController == null) {
                    return@runWithViewContent
                }

                val loading = tempController.state()
                if (loading?.isLoaded() == true) {
                    for (type in tempController.state().views) {
                        if (type.type == FurnitureDescTabs.DETAILS) {
                            // The position is found with a fresh DescriptionItem built from the
                            // same view type as in updateContent. A result below 0 means the row
                            // is not in the adapter, and it is skipped.
                            val position = tempAdapter.getGlobalPositionOf(tempAdapter.DescriptionItem(type))
                            if (position >= 0) {
                                val adapter = screen.recyclerView().adapter
                                adapter?.notifyItemChanged(position)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds nothing once either controller is gone. Each tab casts the holder to its own
     * view-holder type, so a holder of the wrong type throws ClassCastException. A tab type with
     * no branch throws IllegalArgumentException.
     */
    override fun bindItem(holder: FlexibleViewHolder, viewType: FurnitureDescriptionAdapter.DescriptionTabItem) {
        this.runWithViewContent {
            val screen = this
            val tempController = this@DatasheetFragment.datasheetController ?: return@runWithViewContent
            val tempCatalogController = this@DatasheetFragment.catalogController ?: return@runWithViewContent

            when (viewType.type) {
                FurnitureDescTabs.COLLECTION -> {
                    // the collection is bound together with the full description
                }

                FurnitureDescTabs.DETAILS -> {

                    run {
                        // Requires a loaded configuration: the `!!` throws when the state has
                        // none.
                        val detVH = holder as FurnitureDescriptionAdapter.DetailsViewHolder
                        val loading = tempController.state()
                        val streetPrice: String?
                        val ecotaxPrice: String?
                        val configuration = loading.configuration!!
                        val furniture = configuration.furniture()
                        detVH.name.text = furniture.name()
                        // Ecotax is looked up only when a street price exists, so ecotax never
                        // shows without a price. The price label and the price share one
                        // visibility.
                        streetPrice = configuration.prices().totalAsString()
                        if (streetPrice != null) {
                            ecotaxPrice = configuration.prices().totalEcotaxAsString()
                        } else {
                            ecotaxPrice = null
                        }
                        val priceVisi = if (streetPrice != null) View.VISIBLE else View.GONE
                        val ecoVisi = if (ecotaxPrice != null) View.VISIBLE else View.GONE
                        detVH.indicativePrice.visibility = priceVisi
                        detVH.price.visibility = priceVisi
                        detVH.price.text = streetPrice
                        detVH.ecotax.visibility = ecoVisi
                        detVH.ecotax.text = ecotaxPrice
                        val context = screen.context
                        // Kept as 1 or 0 so that it can seed the button count directly.
                        val bookmarksVisible = if (context.resources.getBoolean(R.bool.enable_bookmarks)) 1 else 0
                        // check if the option is disabled with this flag
                        // or if the furniture cannot be added to cart
                        // or if the feature is not supported
                        // do not show the buttons
                        val isCartEnabled = !(
                                screen.resources.getBoolean(R.bool.hide_datasheet_cart_button) ||
                                        !furniture.canBeAddedToCart
                                ) &&
                                (DataCache.instance!!.getData(DataCache.DataLayerType.VERSION) as VersionData).isCartEnabled
                        // The count covers bookmark, cart, display and website, each as it is shown.
                        var buttonViewCount: Int = bookmarksVisible
                        // The count must match the buttons created below. Each condition here is
                        // repeated in front of its button, and with the same flags the count
                        // equals the number of groups created.
                        if (isCartEnabled) {
                            buttonViewCount++
                        }
                        if (furniture.isDisplayable() && tempController.isVisualizationAvailable()) {
                            buttonViewCount++
                        }
                        if (furniture.hasUrl()) {
                            buttonViewCount++
                        }
                        // decide the number of buttons for a line
                        var buttonsPerLine = if (buttonViewCount <= 3) {
                            3
                        } else {
                            if (screen.isTablet || screen.isLandscape) {
                                4
                            } else {
                                2
                            }
                        }
                        // clear the buttons from prev bindings
                        detVH.buttonsContainer1.removeAllViews()
                        detVH.buttonsContainer2.removeAllViews()
                        // set the grids
                        detVH.buttonsContainer1.weightSum = buttonsPerLine.toFloat()
                        // The second row is needed only when the buttons overflow one line. Its
                        // weight sum then matches the first row's, so slots line up.
                        if (buttonViewCount <= buttonsPerLine) {
                            detVH.buttonsContainer2.visibility = View.GONE
                        } else {
                            detVH.buttonsContainer2.visibility = View.VISIBLE
                            detVH.buttonsContainer2.weightSum = buttonsPerLine.toFloat()
                        }
                        val inflater = LayoutInflater.from(screen.context)
                        // Pre-incremented before each group, so the first button gets index 1.
                        // createButtonGroup receives it with buttonsPerLine. Buttons are created
                        // in the order bookmark, visualization, cart, website.
                        var buttonIndex = 0
                        if (bookmarksVisible != 0) {
                            val bookmarkGroup = screen.createButtonGroup(detVH, buttonsPerLine, ++buttonIndex)
                            // Each button passes its own first argument to DatasheetAction. The
                            // visualization button passes the configuration, and the other buttons
                            // pass the furniture. Only this call adds the trailing true, and its
                            // result is read for a bookmark button.
                            val bookmarkButtonSpec: ShowcaseButtons.ButtonSpecification = ShowcaseButtons.create(
                                    inflater, bookmarkGroup, ScreenHelpers.getScreenString(screen, R.string.favorite),
                                    R.drawable.ic_star_selector,
                                    DatasheetAction(0, tempCatalogController, furniture), true
                            )
                            // The star is set from BookmarkStorage at bind time. refresh rebinds
                            // this row to update it later.
                            bookmarkButtonSpec.bookmarkButton!!.setBookmarked(BookmarkStorage.isBookmarked(furniture.id()))
                            bookmarkGroup.addView(bookmarkButtonSpec.view)
                        }
                        if (furniture.isDisplayable() && tempController.isVisualizationAvailable()) {
                            val viewButtonLabel: Int
                            // Chooses the label from the catalog's 3D mode: AR catalogs get the
                            // see-at-home text, and all others get the 3D display text.
                            if (ModeUtils.mode3d(furniture.catalog()) === Mode3d.AR) {
                                viewButtonLabel = R.string.see_at_home
                            } else {
                                viewButtonLabel = R.string.display_in_3d
                            }
                            val vizGroup = screen.createButtonGroup(detVH, buttonsPerLine, ++buttonIndex)
                            vizGroup.addView(
                                    ShowcaseButtons.create(
                                            inflater,
                                            vizGroup,
                                            ScreenHelpers.getScreenString(screen, viewButtonLabel),
                                            R.drawable.ic_visualization,
                                            DatasheetAction(1, tempCatalogController, configuration),
                                    ).view
                            )
                        }
                        if (isCartEnabled) {
                            val addToCartGroup = screen.createButtonGroup(detVH, buttonsPerLine, ++buttonIndex)
                            addToCartGroup.addView(
                                    ShowcaseButtons.create(
                                            inflater,
                                            addToCartGroup,
                                            ScreenHelpers.getScreenString(screen, R.string.add_to_cart),
                                            R.drawable.ic_cart,
                                            DatasheetAction(2, tempCatalogController, furniture),
                                    ).view
                            )
                        }
                        if (furniture.hasUrl()) {
                            val siteGroup = screen.createButtonGroup(detVH, buttonsPerLine, ++buttonIndex)
                            val website = ShowcaseButtons
                                    .create(inflater, siteGroup, ScreenHelpers.getScreenString(screen, R.string.see_on_website), R.drawable.ic_website_product,
                                            DatasheetAction(3, tempCatalogController, furniture))
                            // Only the website icon is restyled, with a themable neutral opacity
                            // on an oval shape.
                            BackgroundStyler.style(website.icon!!, ViewStyle.Opacity.THEMABLE_NEUTRAL, ViewStyle.Shape.OVAL)
                            siteGroup.addView(
                                    website.view
                            )
                        }
                    }
                }

                FurnitureDescTabs.MORE_INFO -> {

                    // Starts at 1 and grows by one for each group created below. createGroup
                    // receives it together with the half count and the orientation.
                    var detailsValueOrdinal = 1
                    val detailsVH = holder as FurnitureDescriptionAdapter.MoreInfoViewHolder
                    val context = screen.context

                    // refresh the view
                    // clean from previous items
                    for (i in detailsVH.moreInfoContainer.childCount - 1 downTo 0) {
                        screen.fieldPool.recycle(detailsVH.moreInfoContainer.getChildAt(i))
                    }
                    detailsVH.moreInfoContainer.removeAllViews()

                    for (i in detailsVH.moreInfoContainer2.childCount - 1 downTo 0) {
                        screen.fieldPool.recycle(detailsVH.moreInfoContainer2.getChildAt(i))
                    }
                    detailsVH.moreInfoContainer2.removeAllViews()

                    val configuration = tempController.state().configuration!!
                    val furniture = configuration.furniture()

                    var detailsCount: Int

                    // the symbols font may be needed by the symbols and the field icons
                    var documentFile: File? = null
                    try {
                        furniture.catalog().symbolsFont()?.let { documentFile = Model.files().fileFor(it) }
                    } catch (e: IOException) {
                        // symbols are then displayed without the font
                    }
                    // check how much details or fields
                    detailsCount = Math.ceil((furniture.detailsCount().toDouble() / 2.0)).toInt()
                    // The reference row is added only for a non-empty reference.
                    if (furniture.reference().length > 0) {
                        val groupRef = screen.createGroup(detailsVH, screen.isLandscape, detailsCount, detailsValueOrdinal++)
                        val refName = ScreenHelpers.asLabel(ScreenHelpers.getString(context, R.string.reference))
                        val reference = furniture.reference()
                        screen.addDetail(groupRef, refName, R.drawable.ic_reference, reference, false)
                    }
                    // dimensions
                    if (furniture.hasX()) {
                        val groupX = screen.createGroup(detailsVH, screen.isLandscape, detailsCount, detailsValueOrdinal++)
                        val xDimenName = ScreenHelpers.asLabel(furniture.catalog().xDimensionName())
                        val xDimension = furniture.getXAsString(true)
                        screen.addDetail(groupX, xDimenName, R.drawable.ic_dimen_x, xDimension, true)
                    }

                    if (furniture.hasZ()) {
                        val groupZ = screen.createGroup(detailsVH, screen.isLandscape, detailsCount, detailsValueOrdinal++)
                        val zDimenName = ScreenHelpers.asLabel(furniture.catalog().zDimensionName())
                        val zDimension = furniture.getZAsString(true)
                        screen.addDetail(groupZ, zDimenName, R.drawable.ic_dimen_z, zDimension, true)
                    }

                    if (furniture.hasY()) {
                        val groupY = screen.createGroup(detailsVH, screen.isLandscape, detailsCount, detailsValueOrdinal++)
                        val yDimenName = ScreenHelpers.asLabel(furniture.catalog().yDimensionName())
                        val yDimension = furniture.getYAsString(true)
                        screen.addDetail(groupY, yDimenName, R.drawable.ic_dimen_y, yDimension, true)
                    }

                    if (furniture.hasDiameter()) {
                        val diameterGroup = screen.createGroup(detailsVH, screen.isLandscape, detailsCount, detailsValueOrdinal++)
                        val diameterName = ScreenHelpers.asLabel(ScreenHelpers.getString(context, R.string.diameter))
                        val diameterValue = furniture.diameterAsString(true)
                        screen.addDetail(diameterGroup, diameterName, R.drawable.ic_diameter, diameterValue, true)
                    }
                    // volume
                    if (furniture.hasVolume()) {
                        val volumeGroup = screen.createGroup(detailsVH, screen.isLandscape, detailsCount, detailsValueOrdinal++)
                        val volumeName = ScreenHelpers.asLabel(ScreenHelpers.getString(context, R.string.volume))
                        val volumeValue = furniture.volumeAsString(true)
                        screen.addDetail(volumeGroup, volumeName, R.drawable.ic_volume, volumeValue, true)
                    }
                    // weight
                    if (furniture.hasWeight()) {
                        val weightGroup = screen.createGroup(detailsVH, screen.isLandscape, detailsCount, detailsValueOrdinal++)
                        val weightName = ScreenHelpers.asLabel(ScreenHelpers.getString(context, R.string.weight))
                        val weightValue = furniture.weightAsStringWithUnit()
                        screen.addDetail(weightGroup, weightName, R.drawable.ic_weight, weightValue, true)
                    }
                    // max load
                    if (furniture.hasMaxLoad()) {
                        val loadGroup = screen.createGroup(detailsVH, screen.isLandscape, detailsCount, detailsValueOrdinal++)
                        val loadName = ScreenHelpers.asLabel(ScreenHelpers.getString(context, R.string.max_load))
                        val loadValue = furniture.maxLoadAsString(true)
                        screen.addDetail(loadGroup, loadName, R.drawable.ic_max_load, loadValue, true)
                    }
                    // symbols
                    if (furniture.hasSymbols()) {
                        val symbolsGroup = screen.createGroup(detailsVH, screen.isLandscape, detailsCount, detailsValueOrdinal++)
                        val symbolsName = ScreenHelpers.asLabel(ScreenHelpers.getString(context, R.string.symbols))
                        val symbolsValue = furniture.symbols()!!
                        // The symbols use their own SYMBOLS binding from the pool rather than
                        // addDetail, so the value can take the symbols font when one was found.
                        val symbolFieldBinding = screen.fieldPool.obtain(symbolsGroup, DatasheetScreen.FieldPool.ItemKind.SYMBOLS)
                        symbolFieldBinding.title.text = symbolsName
                        symbolFieldBinding.value.text = symbolsValue
                        documentFile?.let { symbolFieldBinding.value.setFont(it) }
                        symbolsGroup.addView(symbolFieldBinding.root)
                    }
                    // size
                    if (furniture.hasSize()) {
                        val sizeGroup = screen.createGroup(detailsVH, screen.isLandscape, detailsCount, detailsValueOrdinal++)
                        val sizeName = ScreenHelpers.asLabel(ScreenHelpers.getString(context, R.string.size))
                        val sizeValue = furniture.size()!!
                        screen.addTextDetail(sizeGroup, sizeName, sizeValue, false)
                    }
                    // colors
                    if (furniture.hasColors()) {
                        val colorsGroup = screen.createGroup(detailsVH, screen.isLandscape, detailsCount, detailsValueOrdinal++)
                        val colorsName = ScreenHelpers.asLabel(ScreenHelpers.getString(context, R.string.colors))
                        val colorsValue = furniture.colors()!!
                        screen.addTextDetail(colorsGroup, colorsName, colorsValue, false)
                    }
                    // materials
                    if (furniture.hasMaterials()) {
                        val materialsGroup = screen.createGroup(detailsVH, screen.isLandscape, detailsCount, detailsValueOrdinal++)
                        val materialsName = ScreenHelpers.asLabel(ScreenHelpers.getString(context, R.string.materials))
                        val materialsValue = furniture.materials()!!
                        screen.addTextDetail(materialsGroup, materialsName, materialsValue, false)
                    }
                    // parcel count
                    if (furniture.hasParcelCount()) {
                        val parcelGroup = screen.createGroup(detailsVH, screen.isLandscape, detailsCount, detailsValueOrdinal++)
                        val parcelName = ScreenHelpers.asLabel(ScreenHelpers.getString(context, R.string.parcel_count))
                        val parcelValue = furniture.parcelCount().toString()
                        screen.addTextDetail(parcelGroup, parcelName, parcelValue, true)
                    }
                    // dynamic fields
                    val dynamicFields: MutableList<FurnitureDynamicField> = furniture.dynamicFields()
                    FurnitureFieldSorter.sortFields(dynamicFields)
                    for (field in furniture.dynamicFields()) {
                        val dynamicFieldGroup = screen.createGroup(detailsVH, screen.isLandscape, detailsCount, detailsValueOrdinal++)
                        val fieldName = field.name()
                        val fieldIcon = field.icon()
                        val fieldValue = field.valueAsString()
                        val isNumericField = field.isNumeric()
                        val fieldBinding = screen.fieldPool.obtain(dynamicFieldGroup, DatasheetScreen.FieldPool.ItemKind.TEXT_ICON)
                        // Icon text is drawn with the symbols font when that font was found.
                        // Fields without an icon hide the icon view, because a reused binding may
                        // still show an old one.
                        if (fieldIcon != null) {
                            documentFile?.let { fieldBinding.icon!!.setFont(it) }
                            fieldBinding.icon.text = fieldIcon
                            fieldBinding.icon.visibility = View.VISIBLE
                        } else {
                            fieldBinding.icon!!.visibility = View.GONE
                        }
                        fieldBinding.title.text = fieldName
                        // Numeric fields use the numeric font, and all other fields use the
                        // general font.
                        fieldBinding.value.setFont(ScreenHelpers.getScreenString(screen, if (isNumericField) R.string.font_numeric else R.string.font_general))
                        fieldBinding.value.text = fieldValue
                        dynamicFieldGroup.addView(fieldBinding.root)
                    }
                    // The second container and the middle view appear only in landscape. In
                    // portrait they are hidden whatever was added to them.
                    if (screen.isLandscape) {
                        detailsVH.moreInfoContainer2.visibility = View.VISIBLE
                        detailsVH.middle.visibility = View.VISIBLE
                    } else {
                        detailsVH.moreInfoContainer2.visibility = View.GONE
                        detailsVH.middle.visibility = View.GONE
                    }
                }

                // The collection part shows only when the configuration has a collection and the
                // datasheet collection flag is enabled. The description below it depends only on
                // the furniture.
                FurnitureDescTabs.FULL -> {
                    val descFullVH = holder as FurnitureDescriptionAdapter.CollectionViewHolder
                    val configuration = tempController.state().configuration!!
                    val furniture = configuration.furniture()
                    if (configuration.hasCollection() && screen.resources.getBoolean(R.bool.enable_datasheet_collection)) {
                        val collection = configuration.collection()
                        if (!collection!!.name().isNullOrEmpty()) {
                            // The name is built as bold label text, then " :" and the collection
                            // name. For example, a type name "Range" with collection "Oslo" gives
                            // "<b>Range :</b> Oslo".
                            val nameBuilder = StringBuilder(40)
                            nameBuilder.append("<b>")
                            var typeName: String? = null
                            val catalog = furniture.catalog()
                            // The type name is the catalog's collection item name, falling back to
                            // its search name. A null catalog gives an empty name.
                            if (catalog != null) {
                                typeName = catalog.searchConfiguration().collectionItem.name()
                                if (typeName!!.length == 0) {
                                    typeName = catalog.searchConfiguration().collectionItem.searchName(false)
                                }
                            } else {
                                typeName = ""
                            }
                            // An empty type name falls back to the generic collection string.
                            if (typeName!!.length == 0) {
                                nameBuilder.append(ScreenHelpers.getScreenString(screen, R.string.collection))
                            } else {
                                nameBuilder.append(typeName)
                            }
                            nameBuilder.append(" :</b> ").append(collection.name())
                            descFullVH.collectionName.text = nameBuilder.toString()
                            descFullVH.collectionName.visibility = View.VISIBLE
                        } else {
                            descFullVH.collectionName.visibility = View.GONE
                        }
                        // Technical information is shown only when present. A null value hides the
                        // view, but an empty string is still shown.
                        val collectionDesc: String? = collection.technicalInformation()
                        if (collectionDesc != null) {
                            descFullVH.collectionDescription.text = collectionDesc
                            descFullVH.collectionDescription.visibility = View.VISIBLE
                        } else {
                            descFullVH.collectionDescription.visibility = View.GONE
                        }
                    } else {
                        descFullVH.collectionName.visibility = View.GONE
                        descFullVH.collectionDescription.visibility = View.GONE
                    }
                    // The furniture description is handled the same way: null hides it, and any
                    // other value is shown as is.
                    val description: String? = furniture.description
                    if (description != null) {
                        descFullVH.description.text = description
                        descFullVH.description.visibility = View.VISIBLE
                    } else {
                        descFullVH.description.visibility = View.GONE
                    }
                }

                FurnitureDescTabs.ALBUM -> {

                    // The styling below uses the adapter's own context for colours and for the 1dp
                    // border. For example, on a display with density 2.0 the border becomes 2
                    // pixels.
                    var albumAdapter = this@DatasheetFragment.albumAdapter

                    // The album adapter is built once and reused on later binds, so the styling
                    // runs only the first time; the recycler setup runs for each new album recycler.
                    if (albumAdapter == null) {

                        albumAdapter = AlbumAdapter(this@DatasheetFragment, 0.0f)
                        albumAdapter.backgroundOptions = BackgroundStyler.Options()
                        albumAdapter.backgroundOptions!!.opacity = ViewStyle.Opacity.OPAQUE
                        albumAdapter.backgroundOptions!!.shape = ViewStyle.Shape.ROUNDED
                        albumAdapter.backgroundOptions!!.tint = AppCompatResources.getColorStateList(albumAdapter.context(), R.color.grey_0)
                        albumAdapter.backgroundOptions!!.hasShadow = false
                        albumAdapter.backgroundOptions!!.hasBorder = true
                        albumAdapter.backgroundOptions!!.borderColor = AppCompatResources.getColorStateList(albumAdapter.context(), R.color.list_divider_light)
                        val adapterContext = albumAdapter.context()
                        // a border of 1dp
                        albumAdapter.backgroundOptions!!.borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, adapterContext.resources.displayMetrics).toInt()
                        albumAdapter.notifyDataSetChanged()
                        albumAdapter.useBackgroundOptions = true
                        albumAdapter.imageHeight = screen.resources.getDimensionPixelOffset(R.dimen.furniture_description_image_height)
                        albumAdapter.notifyDataSetChanged()
                        albumAdapter.photoStyle = PhotoStyle.CENTER_CROP
                        albumAdapter.notifyDataSetChanged()
                        albumAdapter.quality = Bitmap.Config.ARGB_8888
                        albumAdapter.notifyDataSetChanged()
                        albumAdapter.showLabels = false
                        albumAdapter.notifyDataSetChanged()
                        // The listener receives this fragment and is added only once, when the
                        // adapter is created.
                        albumAdapter.listeners.add(AlbumViewListener(this@DatasheetFragment))
                        this@DatasheetFragment.albumAdapter = albumAdapter
                    }
                    val albumRecycler = (holder as FurnitureDescriptionAdapter.AlbumViewHolder).albumRecycler
                    // The recycler is set up only when the holder's recycler is not already on
                    // this adapter. That layout is a single-row horizontal grid with inside
                    // padding as spacing, registered through addRecycler.
                    if (albumRecycler.adapter !== albumAdapter) {
                        val layoutManager: RecyclerView.LayoutManager = GridLayoutManager(albumRecycler.context, 1, RecyclerView.HORIZONTAL, false)
                        val recyclerBuilder = RecyclerBuilder()
                        recyclerBuilder.recyclerView = albumRecycler
                        recyclerBuilder.adapter = albumAdapter
                        recyclerBuilder.layoutManager = layoutManager

                        recyclerBuilder.addSpacing(screen.resources.getDimensionPixelOffset(R.dimen.furniture_description_inside_padding))

                        this@DatasheetFragment.addRecycler(recyclerBuilder)
                    }
                    // One album item per photo, built with its index. The update is posted to the
                    // adapter's handler. With no configuration, the album keeps whatever items it
                    // had before.
                    val albumPhotos: MutableList<AlbumPhoto> = ArrayList()
                    val loadedConfiguration = tempController.state().configuration
                    loadedConfiguration?.let { configuration ->
                        val photosAdapter: AlbumAdapter = albumAdapter
                        val furniturePhotos = configuration.furniture().albumPhotos()
                        for (i in furniturePhotos.indices) {
                            albumPhotos.add(photosAdapter.createItem(i, furniturePhotos[i]))
                        }
                        photosAdapter.handler.post {
                            photosAdapter.updateItems(albumPhotos)
                        }
                    }
                }

                else -> throw IllegalArgumentException("Unsupported view type : " + viewType.type)
            }
        }
    }

    /**
     * Saved as a Serializable in onSaveInstanceState and read back in onCreate.
     */
    enum class PopUpState {
        HIDDEN,
        ALBUM
    }
}
