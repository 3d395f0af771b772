/*
 * Shows the user's bookmarked furniture in a grid and reacts to taps, long presses and info clicks
 * on its items. onCreate builds the CategoryChildAdapter and registers the fragment as its
 * listener. onCreateView then hands that adapter, a grid layout manager and the empty view to a
 * RecyclerBuilder, and onAttach fetches and configures the BookmarksController that matches the
 * opening mode. refresh reads the stored bookmark ids, maps them to Furniture through
 * IdsToFurnitures and feeds each item to consumers under the DATA load key. Failures from toggling
 * or displaying a bookmark are reported through the controller provider, cast to ErrorHandler.
 */
package com.talrerel.osmose.android.activities.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseActivity
import app.base.ToolbarBehavior
import app.lib.common.android.activities.fragments.ButtonClickListener
import app.lib.common.android.activities.fragments.CompletionAction
import app.lib.common.android.activities.fragments.FurnituresConsumer
import app.lib.common.android.activities.fragments.ThrowableConsumer
import app.cart.adapter.CategoryChildAdapter
import app.lib.common.android.interfaces.controllers.BookmarksController
import com.talrerel.osmose.android.interfaces.controllers.Controller
import app.lib.common.android.utils.BookmarkActions
import app.lib.common.android.utils.FurnitureOperations
import app.project.ui.UrlOpener
import ui.recycler.RecyclerBuilder
import app.ui.showcase.ScreenBase
import app.catalog.multi.FurnitureIdsMapper
import app.lib.common.core.database.storage.BookmarkStorage
import app.core.model.PhotoStyle
import app.base.shared.model.logic.errors.ErrorEvent
import app.base.shared.model.logic.errors.ErrorHandler
import app.lib.common.core.services.errors.ErrorReportAction
import app.lib.common.core.services.errors.FurnitureErrorData
import app.analytics2.Preferences
import app.analytics2.RefreshTarget
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.recycler.GridLayoutManager
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.ServerCapture
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function as n

/**
 * The fragment listens to its own adapter, which is created in onCreate; onCreateView dereferences
 * it with !!, so onCreate must have run first.
 */
class BookmarksFragment : BaseFragment<BookmarksFragment.BookmarksViewHolder>(), CategoryChildAdapter.Listener {
    /**
     * Assigned in onAttach and cleared in onDetach, so it holds a controller only while the
     * fragment is attached.
     */
    @JvmField
    var controller2: BookmarksController? = null
    @JvmField
    var adapter: CategoryChildAdapter? = null

    /**
     * Key under which stateTracker runs the bookmark load started in refresh.
     */
    enum class LoadKey {
        DATA
    }

    override fun showMessage(urlToOpen: String) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // controllerProvider is dereferenced with !!, so it must already be set when onCreate
        // runs.
        adapter = CategoryChildAdapter(
            this,
            controllerProvider!!,
            null,
            PhotoStyle.FIT_CENTER,
            false
        )
        adapter!!.listeners.add(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_bookmarks_normal, parent, false)
        bindViewContainer(root, savedInstanceState)
        // Drawer mode reads the in-drawer column count; every other mode reads the regular one.
        val columns: Int = if (openingMode === OpeningMode.DRAWER) {
            resources.getInteger(R.integer.bookmarks_recyclers_indrawer_columns)
        } else {
            resources.getInteger(R.integer.bookmarks_recyclers_columns)
        }
        runWithViewContent { val viewHolder = this
            viewHolder.recyclerView.setHasFixedSize(true)
            viewHolder.browseCatalogButton.text = ScreenHelpers.getString(viewHolder.context, R.string.catalog)
            viewHolder.browseCatalogButton.setOnClickListener(
                ButtonClickListener(this@BookmarksFragment, viewHolder)
            )
            val recyclerAdapter = adapter!!
            // The manager is created with a single span; the column count reaches the grid only
            // through withSpanCount below.
            val layoutManager: RecyclerView.LayoutManager = GridLayoutManager(
                viewHolder.recyclerView.context,
                1,
                RecyclerView.VERTICAL,
                false
            )
            val spacing = viewHolder.resources.getDimensionPixelOffset(R.dimen.categorychild_recyclers_itemsmargin)
            val builder = RecyclerBuilder().apply {
                this.recyclerView = viewHolder.recyclerView
                this.adapter = recyclerAdapter
                this.layoutManager = layoutManager
                withSpanCount(columns)
                addSpacing(spacing)
                // The empty view holds the browse-catalog button that is wired up above.
                withEmptyView(viewHolder.emptyView)
            }
            addRecycler(builder)
            // Only drawer mode sets a title and back behaviour; in other modes the toolbar is left
            // as it is.
            if (openingMode === OpeningMode.DRAWER) {
                applyTitle(getString(R.string.favorite))
                applyBehavior(ToolbarBehavior.BACK)
            }
        }
        return root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The controller key follows the opening mode, so drawer and activity screens get separate
        // controllers.
        controller2 = controllerProvider!!.getController(if (openingMode === OpeningMode.DRAWER) Controller.ControllerKey.BOOKMARKS_IN_DRAWER else Controller.ControllerKey.BOOKMARKS_IN_ACTIVITY) as BookmarksController
        if (controller2 == null) {
            throw ClassCastException(requireActivity().localClassName + " must implement BookmarksController")
        }
        // configure runs only when the controller is not yet configured, so a controller that is
        // reused across attachments keeps its earlier setup.
        if (!controller2!!.isConfigured()) {
            controller2!!.configure(openingMode)
        }
    }

    override fun onDetach() {
        // The reference is dropped before the superclass detaches.
        controller2 = null
        super.onDetach()
    }

    override fun createViewHolder(root: View) =
        BookmarksViewHolder(root)

    class BookmarksViewHolder (root: View) : ScreenBase(root) {
        // Each view is looked up on first access; browseCatalogButton is searched inside
        // emptyView, so reading it also resolves emptyView.
        val recyclerView: RecyclerView by lazy { findView(R.id.fragment_bookmarks_recycler) as RecyclerView }
        val emptyView: View by lazy { findView(android.R.id.empty) }
        val browseCatalogButton: TalrerelButton by lazy { emptyView.findViewById<TalrerelButton>(R.id.fragment_bookmarks_empty_button) }

        override fun onCreate2(savedInstanceState: Bundle?) {}
    }

    override fun refresh(vararg keys: RefreshTarget) {
        // The bookmarks are reloaded only when refreshRequired accepts the BOOKMARKS target for
        // the given keys.
        if (BaseActivity.refreshRequired(RefreshTarget.BOOKMARKS,
                        false, *keys)) {
            val storage = BookmarkStorage
            // just captures the ids once, at the moment of the call, so later bookmark changes
            // need another refresh to appear.
            val bookmarksId = Flowable.just(storage.bookmarkIds())
            // Turns the bookmarked ids into their furnitures
            val data = bookmarksId.flatMap { IdsToFurnitures.apply(it) as Flowable<Furniture> }
            // A fresh list is made for each refresh and shared by FurnituresConsumer and
            // CompletionAction, so the completion step sees exactly the items collected by this
            // load.
            val loadedFurnitures = ArrayList<Furniture>()
            // observeOn moves the consumers onto the main thread, where they may touch views.
            stateTracker.execute(LoadKey.DATA) { data.observeOn(AndroidSchedulers.mainThread()).subscribe(
                        FurnituresConsumer(this@BookmarksFragment, loadedFurnitures),
                        ThrowableConsumer(this@BookmarksFragment),
                        CompletionAction(this@BookmarksFragment, loadedFurnitures)
                    )
            }
        }
    }

    override fun onFurnitureBookmarkClicked(item: CategoryChildAdapter.CategoryItem, furniture: Furniture,
                                            displayPosition: Int) {
        // On success the BOOKMARKS target is refreshed through controllerProvider, which can lead
        // back into refresh and reload the list; on failure a DISPLAYED report is built for the
        // furniture.
        BookmarkActions.toggle(furniture, stateTracker, { _: Boolean ->
            controllerProvider!!.refresh(RefreshTarget.BOOKMARKS)
        }, { throwable: Throwable ->
            val errorHandler: ErrorHandler = controllerProvider as ErrorHandler
            val event = ErrorEvent.Report(ErrorEvent.Severity.DISPLAYED, throwable)
            // The report action fills a list of details for this furniture, and those details are
            // stored in Preferences before the error is raised.
            val reportAction: (ArrayList<String>) -> Unit = ErrorReportAction(FurnitureErrorData(furniture))
            // Collecting the error details is best effort, failures are ignored
            try {
                val details = ArrayList<String>()
                reportAction(details)
                Preferences.getInstance().setErrorDetails(details)
            } catch (e: Throwable) {
            }
            // onError runs even when collecting the details threw.
            errorHandler.onError(event)
        })
    }

    /**
     * A plain click does nothing; opening an item goes through onFurnitureSelected instead.
     */
    override fun onFurnitureClicked(item: CategoryChildAdapter.CategoryItem, furniture: Furniture,
                                    displayPosition: Int) {}

    /** A tap on a bookmark opens its product in the 3D configurator. */
    override fun onFurnitureSelected(item: CategoryChildAdapter.CategoryItem, furniture: Furniture,
                                     position: Int) = onFurnitureDisplayed(item, furniture, position)

    override fun onFurnitureDisplayed(item: CategoryChildAdapter.CategoryItem,
                                      furniture: Furniture, displayPosition: Int
    ) {
        val activity = requireActivity()
        // Only the furniture's id is passed on; the failure path builds and reports the error the
        // same way the bookmark toggle does.
        FurnitureOperations.visualize(activity, stateTracker, furniture.id()) { throwable: Throwable ->
            val errorHandler: ErrorHandler = controllerProvider as ErrorHandler
            val event = ErrorEvent.Report(ErrorEvent.Severity.DISPLAYED, throwable)
            val reportAction: (ArrayList<String>) -> Unit = ErrorReportAction(FurnitureErrorData(furniture))
            // Collecting the error details is best effort, failures are ignored
            try {
                val details = ArrayList<String>()
                reportAction(details)
                Preferences.getInstance().setErrorDetails(details)
            } catch (e: Throwable) {
            }
            errorHandler.onError(event)
        }
    }

    override fun onFurnitureLongClicked(item: CategoryChildAdapter.CategoryItem, furniture: Furniture,
                                        displayPosition: Int): Boolean {
        // false is returned whether or not the options were shown.
        controller2!!.showFurnitureOptions(furniture, displayPosition)
        return false
    }

    override fun onFurnitureInfoClicked(item: CategoryChildAdapter.CategoryItem, furniture: Furniture) {
        // The hasUrl check comes first, so url() is unwrapped only when a URL is present.
        if (furniture.hasUrl()) {
            UrlOpener.open(requireActivity(), furniture.url()!!)
        }
    }

    /**
     * Capture clicks are ignored on this screen.
     */
    override fun onCaptureClicked(item: CategoryChildAdapter.CategoryItem, capture: ServerCapture) {}

    /**
     * This maps the list of bookmark ids to their furnitures from the repository. The input must
     * be a List<Long>.
     */
    internal object IdsToFurnitures : n<Any, Any> {
        /**
         * Input and output are both typed Any, so refresh casts the result to Flowable<Furniture>
         * itself.
         */
        override fun apply(o: Any): Any =
            FurnitureIdsMapper.apply(o)
    }

    companion object {
        /**
         * The opening mode is stored in the arguments bundle through putOpeningArgs, with null as
         * its third argument, and is read back later as openingMode.
         */
        @JvmStatic
        fun newInstance(openingMode: OpeningMode): BookmarksFragment {
            val fragment = BookmarksFragment()
            val arguments = Bundle()
            BaseFragment.putOpeningArgs(
                arguments,
                openingMode, null
            )
            fragment.setArguments(arguments)
            return fragment
        }
    }
}
