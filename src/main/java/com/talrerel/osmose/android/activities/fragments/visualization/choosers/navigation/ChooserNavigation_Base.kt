/*
 * Each tab fragment shows one FrameLayout, and its child fragment manager holds the tab's pages.
 * Subclasses supply a controller key and a first page. On a first creation only, the base looks up
 * that controller through the activity, initializes it and puts the page in the frame. Work that
 * needs the view before it exists waits in a queue, which onViewCreated drains after this setup.
 * The shades tab adds a search overlay fed by its controller, and the reselect classes have the
 * shapes that runWithView takes.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cart.adapter.SearchAdapter
import com.talrerel.osmose.android.interfaces.controllers.ChooserViewListener
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.client.lib.android.interfaces.base.AppController
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.leaf.ChooserItemsAccessories
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.leaf.ChooserItemsShades
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.leaf.ChooserItemsThemes
import com.talrerel.osmose.android.interfaces.controllers.ChooserController
import com.talrerel.osmose.android.interfaces.controllers.Controller.ControllerKey
import com.talrerel.osmose.android.poldem.noeme.R

/**
 * The navigation of one part chooser tab: it holds the tab's pages (categories, then items), the
 * first one at the bottom of its back stack.
 */
abstract class ChooserNavigation_Base : Fragment() {
    /**
     * Blocks waiting for the view, run in the order they were added.
     */
    private val pending = ArrayList<(View) -> Unit>()

    /** The controller of the tab, and the page that shows its items; none for the targets' tab. */
    open val controllerKey: ControllerKey? = null

    open fun createPage(): Chooser_Base? = null

    /**
     * The frame takes a fixed id, because pages are replaced into it by view.id.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.chooser_navigation_content }

    /**
     * The tab's controller is set up for its pages (the tab opens for the first time); the tab's
     * first page shows the loader's current page, which the controller loads again once it shows.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val key = controllerKey
        // Only on a fresh creation: after a restore, the child fragment manager brings its pages
        // back itself, and adding the page again would stack a second first page. A null key (the
        // targets tab) skips the setup.
        if (key != null && savedInstanceState == null) {
            val controller = (requireActivity() as AppController).find(key) as ChooserController
            controller.initialize(R.layout.fragment_part_chooser_content, childFragmentManager, true)
            // When controllerKey is set, createPage must return a page, and the loader and its
            // current item must exist, or the !! throws.
            val page = createPage()!!
            page.arguments = Bundle().also { Chooser_Base.putNavigationItem(it, controller.getData().loader!!.current()!!) }
            // onRefresh runs from runOnCommit, so the refresh happens only once the page is in
            // place.
            childFragmentManager.beginTransaction().replace(view.id, page).runOnCommit { controller.onRefresh() }.commit()
        }
        // Runs the queued blocks in order with the new view, then empties the queue so that none
        // runs twice.
        pending.toList().forEach { it(view) }
        pending.clear()
    }

    /** Runs [block] on the view now, or once it is created. */
    fun runWhenViewAvailable(block: (View) -> Unit) {
        val view = view
        if (view != null) block(view) else pending.add(block)
    }

    /** Runs [block] on the view, or [defaultValue] while there is none. */
    fun <R> runWithView(defaultValue: () -> R, block: (View, () -> R) -> R): R {
        val view = view ?: return defaultValue()
        return block(view, defaultValue)
    }

    /** One page back in the tab. */
    fun goBack() {
        // Does nothing when the fragment is detached or the stack is empty. popBackStack is
        // asynchronous, so the page changes on a later frame.
        if (isAdded && childFragmentManager.backStackEntryCount > 0) childFragmentManager.popBackStack()
    }

    /** Back to the tab's first page. */
    fun returnToMainMenu() {
        if (isAdded && childFragmentManager.backStackEntryCount > 0) {
            // Pops to the first entry, inclusive, which removes every page added to the back
            // stack. For example, entries [A, B, C] all go, leaving whatever was in the frame
            // before A.
            childFragmentManager.popBackStack(childFragmentManager.getBackStackEntryAt(0).id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }
}

/** The accessories tab. */
class ChooserNavigationAccessories : ChooserNavigation_Base() {
    override val controllerKey get() = CONTROLLER_KEY

    override fun createPage() = ChooserItemsAccessories()

    companion object {
        val CONTROLLER_KEY = com.talrerel.osmose.android.interfaces.controllers.Controller.ControllerKey.CHOOSER_ACCESSORIES
    }
}

/**
 * The shades tab of a section (argument "TargetedSection"): while its controller's search is on, the
 * search's filters show over its pages, under the count of the shades that they find ("Search (n)").
 */
class ChooserNavigationShades : ChooserNavigation_Base(), ChooserViewListener, SearchAdapter.SearchListener {
    override val controllerKey get() = CONTROLLER_KEY

    override fun createPage() = ChooserItemsShades()

    /**
     * A getter, so each read looks the controller up again; it throws when the fragment has no
     * activity.
     */
    private val controller get() = (requireActivity() as AppController).find(CONTROLLER_KEY) as ChooserController
    private var search: LinearLayout? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val filters = RecyclerView(view.context).apply {
            layoutManager = LinearLayoutManager(context)
            // The adapter takes the controller's current shade search at once; the !! requires
            // that search to exist when the view is created.
            adapter = SearchAdapter(this@ChooserNavigationShades, this@ChooserNavigationShades).apply { showSearch(controller.getData().shadeSearch()!!) }
        }
        search = LinearLayout(view.context).apply {
            orientation = LinearLayout.VERTICAL
            visibility = View.GONE
            setBackgroundResource(controller.getBackgroundColor())
            addView(TextView(context).apply { id = R.id.chooser_navigation_search_title })
            addView(filters)
        }
        (view as ViewGroup).addView(search)
        // The listener is registered only after the overlay exists, because refresh and
        // setSearchTitle write into it; onDestroyView removes it again.
        controller.addListener(this)
    }

    override fun onDestroyView() {
        controller.removeListener(this)
        super.onDestroyView()
    }

    /** The filters show while the search is on. */
    override fun refresh() {
        search?.visibility = if (controller.getData().viewConfiguration.isSearchEnabled) View.VISIBLE else View.GONE
        // Keeps the overlay above any page that the child fragment manager has added to the frame
        // since.
        search?.bringToFront()
    }

    override fun setSearchTitle(title: String) {
        search?.findViewById<TextView>(R.id.chooser_navigation_search_title)?.text = title
    }

    /**
     * Each change of the filters asks the controller to count the matches again.
     */
    override fun onSearchChanged() = controller.updateSearchCount()

    companion object {
        val CONTROLLER_KEY = com.talrerel.osmose.android.interfaces.controllers.Controller.ControllerKey.CHOOSER_SHADES
    }
}

/** The themes tab. */
class ChooserNavigationThemes : ChooserNavigation_Base() {
    override val controllerKey get() = CONTROLLER_KEY

    override fun createPage() = ChooserItemsThemes()

    companion object {
        val CONTROLLER_KEY = com.talrerel.osmose.android.interfaces.controllers.Controller.ControllerKey.CHOOSER_THEMES
    }
}

/** The targets tab, which lists the configurable targets still to choose. */
class ChooserNavigationTargets : ChooserNavigation_Base() {
    companion object {
        /** The targets set the in-app configuration's shades (TARGET_SHADES_IN_APP_CONFIG). */
        val CONTROLLER_INSTANCE_KEY = com.talrerel.osmose.android.interfaces.controllers.Controller.ControllerKey.CHOOSER_SHADES
    }
}

/** Nothing to do on a reselected tab without a view. */
class TabReselectDefault(private val navigation: ChooserNavigation_Base) : () -> Unit {
    override fun invoke() {}
}

/** A reselected tab goes back to its first page. */
class TabReselectAction(private val navigation: ChooserNavigation_Base) : (View, () -> Unit) -> Unit {
    override fun invoke(view: View, defaultValue: () -> Unit) {
        // Needs neither the view nor the default, because returnToMainMenu works on the child
        // fragment manager.
        navigation.returnToMainMenu()
    }
}
