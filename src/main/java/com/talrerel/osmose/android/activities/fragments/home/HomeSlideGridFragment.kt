/*
 * Shows the home controller's slides in a recycler grid and mirrors the controller's selected
 * slide as a single selection. onAttach registers with the HOME controller, onCreate builds the
 * adapter and the selection controller, onCreateView wires the recycler, and onStart fills it
 * through loadItems. onDetach unregisters from the controller. A click toggles the local
 * selection, then reports the slide to the controller with GIVE_FOCUS.
 */
package com.talrerel.osmose.android.activities.fragments.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cart.adapter.HomeSlideAdapter
import app.cart.adapter.HomeSlideAdapter.HomeSlideItem
import com.talrerel.osmose.android.interfaces.controllers.Controller
import com.talrerel.osmose.android.interfaces.controllers.HomeController
import app.shared.client.android.interfaces.controllers.HomeSlidesListener
import app.shared.client.android.interfaces.listeners.PointOfInterestListener
import ui.recycler.BaseItemAdapter
import ui.recycler.RecyclerBuilder
import ui.recycler.SelectionController
import app.ui.showcase.ScreenBase
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.recycler.GridLayoutManager
import com.talrerel.osmose.core.model.objects.server.HomeSlide
import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation

class HomeSlideGridFragment : BaseFragment<HomeSlideGridFragment.HomeSlideHolder>(), HomeSlidesListener, PointOfInterestListener, BaseItemAdapter.RefreshListener {
    /**
     * Created in onCreate; loadItems, updateSelection and onSlideClicked all dereference it with
     * !!, so they must not run before onCreate.
     */
    private var adapter: HomeSlideAdapter? = null
    private var selection: SelectionController<HomeSlideItem>? = null
    private var homeController: HomeController? = null
    override fun loadItems() {
        val items = ArrayList<HomeSlideItem>()
        // Builds one adapter item per controller slide, in the controller's order; needs onAttach
        // to have set homeController.
        for (slide in homeController!!.state.slides) {
            items.add(adapter!!.createItem(slide))
        }
        // A trailing padding item is added only when there is at least one slide and the argument
        // is positive. For example, HOME_SLIDES_PADDING_TAG = 16 appends one extra item built from
        // true and 16, while 0 or no slides adds nothing.
        if (!items.isEmpty() && arguments != null) {
            val padding = arguments!!.getInt("HOME_SLIDES_PADDING_TAG", 0)
            if (padding > 0) {
                items.add(adapter!!.HomeSlideItem(true, padding))
            }
        }
        val itemAdapter = adapter!!
        // The item replacement is posted to the recycler's queue, so it runs later than the
        // updateSelection call below, which executes at once.
        itemAdapter.recyclerView.post {
            itemAdapter.updateItems(items)
        }
        updateSelection(UpdateType.SILENT)
    }

    /** Defines whether the fragment should give focus to the selected HomeSlide. */
    enum class UpdateType {
        SILENT, GIVE_FOCUS
    }

    /**
     * The type argument is not read here. A null selectedSlide clears the selection; otherwise the
     * item created from that slide is selected, passing true.
     */
    override fun updateSelection(type: UpdateType) {
        val slide = homeController!!.state.selectedSlide
        if (slide == null) {
            selection!!.clear()
        } else {
            selection!!.select(adapter!!.createItem(slide), true)
        }
    }

    /**
     * Re-syncs the selection only while the fragment is resumed; in any other state the call does
     * nothing.
     */
    override fun refreshIfResumed() {
        if (isResumed()) {
            updateSelection(UpdateType.SILENT)
        }
    }

    override fun createViewHolder(root: View): HomeSlideHolder {
        return HomeSlideHolder(root)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registers this fragment as a controller listener; onDetach removes it and drops the
        // reference.
        homeController = controllerProvider!!.getController(Controller.ControllerKey.HOME) as HomeController
        if (homeController == null) {
            throw ClassCastException(requireActivity().localClassName + " must implement HomeController")
        }
        homeController!!.addListener(this)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = HomeSlideAdapter(this)
        adapter!!.listeners.add(this)
        // SINGLE_SELECTION lets the grid hold at most one selected slide at a time.
        selection = SelectionController<HomeSlideItem>(adapter!!, SelectionController.SelectionMode.SINGLE_SELECTION)
    }

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflateView(inflater, container, savedInstanceState, R.layout.fragment_home_slides_grid)
        runWithViewContent { val homeSlidesHolder = this
            homeSlidesHolder.recycler.setHasFixedSize(true)
            val recycler = homeSlidesHolder.recycler
            val itemAdapter = adapter!!
            // The layout manager starts with one span; the builder then sets two spans in
            // landscape and one in portrait.
            val layoutManager = GridLayoutManager(recycler.context, 1, 1, false)
            val builder = RecyclerBuilder()
            builder.recyclerView = recycler
            builder.adapter = itemAdapter
            builder.layoutManager = layoutManager
            builder.withSpanCount(if (homeSlidesHolder.isLandscape) 2 else 1)
            builder.addSpacing(homeSlidesHolder.resources.getDimensionPixelOffset(R.dimen.homeslides_recyclers_itemsmargin))
            // This fragment receives the recycler's data callbacks, and emptyView is attached as
            // the recycler's empty view.
            builder.withDataListener(this@HomeSlideGridFragment)
            builder.withEmptyView(homeSlidesHolder.emptyView)
            addRecycler(builder)
        }
        return view
    }

    public override fun onDetach() {
        // Guarded because homeController is nulled here and may already be null.
        if (homeController != null) {
            homeController!!.removeListener(this)
            homeController = null
        }
        super.onDetach()
    }

    public override fun onStart() {
        super.onStart()
        // Items are reloaded on every start, so the grid reflects the controller's current slides
        // after the fragment returns.
        loadItems()
    }

    /**
     * Toggles the selection status of the HomeSlide, and then notifies the Controller of the state
     * change. The slide is passed on with GIVE_FOCUS rather than SILENT.
     */
    override fun onSlideClicked(slide: HomeSlide, position: Int) {
        // The local toggle happens before the controller call, and the controller is skipped once
        // detached.
        selection!!.toggle(adapter!!.createItem(slide))
        if (homeController != null) {
            homeController!!.selectSlide(
                    this, slide, UpdateType.GIVE_FOCUS
            )
        }
    }

    /**
     * Point-of-interest events need no handling in this grid.
     */
    override fun onPointOfInterestSelected(pointOfInformation: PhotoPointOfInformation?) {}
    override fun onPointOfInterestCleared() {}

    class HomeSlideHolder(root: View) : ScreenBase(root) {
        /** Delegated properties  */
        val recycler: RecyclerView by lazy { findView(R.id.fragment_home_slides_recycler) as RecyclerView }
        val emptyView: View by lazy { findView(R.id.fragment_home_slides_empty) }
    }

    override fun onInfoClosed() {}
}
