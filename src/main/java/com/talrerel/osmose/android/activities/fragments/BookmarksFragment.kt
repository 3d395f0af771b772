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
import app.lib.common.android.interfaces.controllers.Controller
import app.lib.common.android.utils.BookmarkActions
import app.lib.common.android.utils.FurnitureOperations
import app.project.ui.UrlOpener
import ui.recycler.RecyclerBuilder
import app.ui.showcase.ScreenBase
import app.lib.common.core.cache.Repositories
import app.lib.common.core.database.CacheHolder
import app.lib.common.core.database.storage.BookmarkStorage
import app.lib.common.core.database.storage.StorageKeys
import app.lib.common.core.images.PhotoStyle
import app.lib.common.core.services.errors.ErrorEvent
import app.lib.common.core.services.errors.ErrorHandler
import app.lib.common.core.services.errors.ErrorReportAction
import app.lib.common.core.services.errors.FurnitureErrorData
import app.analytics2.Preferences
import app.analytics2.RefreshTarget
import com.google.android.gms.internal.measurement.zzdy
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.recycler.GridLayoutManager
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.ServerCapture
import q1.b.a.b.i
import q1.b.a.e.n
import q1.b.a.f.f.b.r0

class BookmarksFragment : BaseFragment(), CategoryChildAdapter.Listener {
    @JvmField
    var controller2: BookmarksController? = null
    @JvmField
    var adapter: CategoryChildAdapter? = null

    enum class LoadKey {
        DATA
    }

    override fun showMessage(urlToOpen: String) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter is built in onCreate, so it outlives view recreation, and the fragment
        // registers itself to receive item events. The controller must already be available here.
        adapter = CategoryChildAdapter(
            this,
            controller!!,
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
        // The drawer shows a different number of columns than the activity layout, and both counts
        // come from resources.
        val columns: Int = if (openingMode === OpeningMode.DRAWER) {
            resources.getInteger(R.integer.bookmarks_recyclers_indrawer_columns)
        } else {
            resources.getInteger(R.integer.bookmarks_recyclers_columns)
        }
        runWithViewContent { viewHolder: BookmarksViewHolder ->
            viewHolder.recyclerView.setHasFixedSize(true)
            viewHolder.browseCatalogButton.text = zzdy.X(viewHolder.context, R.string.catalog)
            viewHolder.browseCatalogButton.setOnClickListener(
                ButtonClickListener(this, viewHolder)
            )
            val recyclerAdapter: RecyclerView.Adapter<*> =
                adapter!!
            // The layout manager starts with one span. setSpanCount below applies the real column
            // count.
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
                setSpanCount(columns)
                addSpacing(spacing)
                // The empty view also holds the browse-catalog button, which is only reachable
                // when there are no bookmarks.
                setEmptyView(viewHolder.emptyView)
            }
            addRecycler(builder)
            // Only the drawer variant sets its own title and back behavior on the toolbar.
            if (openingMode === OpeningMode.DRAWER) {
                applyTitle(getString(R.string.favorite))
                applyBehavior(ToolbarBehavior.BACK)
            }
        }
        return root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The controller key depends on the opening mode, so the same fragment gets a different
        // bookmarks controller in the drawer than in a full activity. The cast throws before the
        // null check is reached if the returned controller is of another type.
        controller2 = controller!!.getController(if (openingMode === OpeningMode.DRAWER) Controller.ControllerKey.BOOKMARKS_IN_DRAWER else Controller.ControllerKey.BOOKMARKS_IN_ACTIVITY) as BookmarksController
        if (controller2 == null) {
            throw ClassCastException(requireActivity().localClassName + " must implement BookmarksController")
        }
        // Configuration happens only once per controller, so reattaching does not reset a
        // controller that is already configured.
        if (!controller2!!.isConfigured()) {
            controller2!!.configure(openingMode)
        }
    }

    override fun onDetach() {
        // The bookmarks controller is cleared before detaching so that no reference to the host
        // outlives the attachment. Callbacks such as long clicks assume it is set again.
        controller2 = null
        super.onDetach()
    }

    override fun createViewHolder(root: View): ScreenBase =
        BookmarksViewHolder(root)

    class BookmarksViewHolder (root: View) : ScreenBase(root) {
        val recyclerView: RecyclerView by lazy { findView(R.id.fragment_bookmarks_recycler) as RecyclerView }
        val emptyView: View by lazy { findView(android.R.id.empty) }
        val browseCatalogButton: TalrerelButton by lazy { emptyView.findViewById<TalrerelButton>(R.id.fragment_bookmarks_empty_button) }

        override fun onCreate2(savedInstanceState: Bundle) {}
    }

    override fun refresh(vararg keys: RefreshTarget) {
        // Nothing is reloaded unless one of the given keys asks for a bookmarks refresh.
        if (BaseActivity.isRefreshRequired(RefreshTarget.BOOKMARKS,
                        false, *keys)) {
            val storage = CacheHolder.Companion.cache!!.storages.get(StorageKeys.StorageType.BOOKMARKS)
            // Bookmark ids are read from the bookmark storage in the shared cache, which must
            // already exist, because the cache is dereferenced with !! and the storage is cast to
            // BookmarkStorage.
            val bookmarksId = r0((storage as BookmarkStorage).bookmarkIds()).o()
            // Turns the bookmarked ids into their furnitures
            val data = bookmarksId.l(IdsToFurnitures, false, i.a_4, i.a_4)
            val loadedFurnitures = ArrayList<Furniture>()
            // The load is tracked under LoadKey.DATA, so it is tied to this fragment's state
            // tracker. Loaded furnitures, errors and completion go back to this fragment through
            // the three callbacks.
            stateTracker.track(LoadKey.DATA) { data.r(q1.b.a.a.a.a.b()).v(
                        FurnituresConsumer(this@BookmarksFragment),
                        ThrowableConsumer(this@BookmarksFragment),
                        CompletionAction(this@BookmarksFragment)
                    )
            }
        }
    }

    override fun onFurnitureBookmarkClicked(item: CategoryChildAdapter.CategoryItem, furniture: Furniture,
                                            displayPosition: Int) {
        // After a successful toggle, a bookmarks refresh is sent through the controller, which
        // reloads this list as well.
        BookmarkActions.toggle(furniture, stateTracker, { _: Boolean ->
            controller!!.refresh(RefreshTarget.BOOKMARKS)
        }, { throwable: Throwable ->
            val errorHandler: ErrorHandler = controller!!
            val event = ErrorEvent.Failure(ErrorEvent.Status.DISPLAYED, throwable)
            val reportAction: (ArrayList<String>) -> Unit = ErrorReportAction(FurnitureErrorData(furniture))
            // Collecting the error details is best effort, failures are ignored
            try {
                val details = ArrayList<String>()
                reportAction(details)
                Preferences.getInstance().setErrorDetails(details)
            } catch (e: Throwable) {
            }
            errorHandler.onError(event)
        })
    }

    override fun onFurnitureClicked(item: CategoryChildAdapter.CategoryItem, furniture: Furniture,
                                    displayPosition: Int) {}

    override fun onFurnitureDisplayed(item: CategoryChildAdapter.CategoryItem,
                                      furniture: Furniture, displayPosition: Int
    ) {
        val activity = requireActivity()
        // Errors raised while visualizing the furniture are reported with the furniture attached
        // as error data.
        FurnitureOperations.visualize(activity, stateTracker, furniture.id()) { throwable: Throwable ->
            val errorHandler: ErrorHandler = controller!!
            val event = ErrorEvent.Failure(ErrorEvent.Status.DISPLAYED, throwable)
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
        controller2!!.showFurnitureOptions(furniture, displayPosition)
        // Returning false leaves the long click marked as unhandled, even though the options are
        // shown.
        return false
    }

    override fun onFurnitureInfoClicked(item: CategoryChildAdapter.CategoryItem, furniture: Furniture) {
        // Furniture without a URL ignores the info click.
        if (furniture.hasUrl()) {
            UrlOpener.open(requireActivity(), furniture.url())
        }
    }

    override fun onCaptureClicked(item: CategoryChildAdapter.CategoryItem, capture: ServerCapture) {}

    /**
     * This maps the list of bookmark ids to their furnitures from the repository. The input must
     * be a List<String>.
     */
    internal object IdsToFurnitures : n<Any, Any> {
        override fun apply(o: Any): Any =
            Repositories.instance!!.furnitures.getByIds(o as List<String>)
    }

    companion object {
        @JvmStatic
        fun newInstance(openingMode: OpeningMode): BookmarksFragment {
            val fragment = BookmarksFragment()
            val arguments = Bundle()
            BaseFragment.fillArguments(
                arguments,
                openingMode, null
            )
            fragment.setArguments(arguments)
            return fragment
        }
    }
}
