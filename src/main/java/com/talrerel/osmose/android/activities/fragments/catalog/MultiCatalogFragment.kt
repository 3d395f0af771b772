/*
 * Hosts a catalog panel whose content switches between collection, catalog and bookmarks tabs, all
 * driven by a shared tabs controller. newInstance stores the opening mode and the item for each
 * tab in the arguments. onAttach fetches the controller for the targeted key, registers the
 * fragment as its listener, copies those items into the controller and picks a current tab.
 * onCreateView binds the view holder, wires each tab button and replays the controller's selected
 * tabs and search query. Controller callbacks then update the tab buttons and top bar, and
 * onDetach unregisters before dropping the controller.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentTransaction
import app.analytics2.RefreshTarget
import app.catalog.multi.CatalogTabClickListener
import app.catalog.multi.CatalogTabSelector
import app.catalog.multi.MultiCatalogChooser
import app.catalog.multi.ViewAction
import com.google.android.gms.internal.measurement.ScreenHelpers
import app.catalog.tabs.TabsController as MultiCatalogControllerImpl
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.interfaces.controllers.Controller
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogListener
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogTab
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem

/**
 * A catalog fragment which displays a catalog chooser, with one or
 * more catalog lists shown as tabs.
 */
class MultiCatalogFragment : BaseFragment<MultiCatalogChooser>(), CatalogListener {
    /**
     * Set in onAttach and cleared in onDetach, so it is null outside that window.
     */
    private var controller: MultiCatalogControllerImpl? = null
    var tabsVisible = true

    override fun onSearchChanged(query: String?, requestFocus: Boolean) {
        // Mirrors the controller's search state into the top bar, with the MultiCatalogChooser
        // holder as the block's receiver.
        runWhenViewAvailable { val v: MultiCatalogChooser = this
            v.topBar.setFocused(requestFocus, false)
            v.topBar.setQuery(query, false)
        }
    }

    @JvmName("showTabs")
    private fun setTabsVisible(visible: Boolean) {
        // The flag is handed straight to CatalogTabSelector; refresh uses the same path with true.
        runWhenViewAvailable(ViewAction(this, CatalogTabSelector(this, visible)))
    }

    override fun onTabSelected(previousTab: CatalogTab?, currentTab: CatalogTab?) {
        // The button of the tab just left is shown again and the button of the new tab is hidden,
        // so the bar only offers the tabs the user can switch to.
        runWhenViewAvailable(ViewAction(this) { v: MultiCatalogChooser, controller: MultiCatalogControllerImpl ->
            if (previousTab != null) {
                val prevBtn = v.buttonMap[previousTab]
                if (prevBtn != null) {
                    prevBtn.visibility = View.VISIBLE
                }
            }
            if (currentTab != null) {
                val curBtn = v.buttonMap[currentTab]
                curBtn?.visibility = View.GONE
            }
            // Each selected tab gets weight 1. With two selected tabs, weightSum is 2f and the
            // button bar is visible; with one, it is 1f and the bar is hidden because there is
            // nothing to switch to.
            val tabCount = controller.selectedTabs.size
            v.buttonsLayout.weightSum = tabCount.toFloat()
            v.buttonsContainerView.visibility = if (tabCount > 1) View.VISIBLE else View.GONE
        })
    }

    override fun createViewHolder(root: View): MultiCatalogChooser {
        return MultiCatalogChooser(root)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Both controllerProvider and targetedController must be set before attach, and the
        // controller for that key must be a TabsController, or this throws.
        controller = controllerProvider!!.getController(targetedController!!) as MultiCatalogControllerImpl
        controller?.run {
            // Registered here so that onTabSelected and onSearchChanged reach this fragment; it is
            // removed again in onDetach.
            listeners.callbacks.add(this@MultiCatalogFragment)
            val args = arguments
            // The tab is re-chosen when none is current, or on every open when the reset flag
            // resource is true.
            val setCurrentTab =
                currentTab == null || resources.getBoolean(R.bool.configurator_catalog_reset_tab_on_open)
            if (args != null) {
                // getParcelable returns null for a missing key, so an item left out of newInstance
                // clears the controller's previous item for that tab.
                catalogTabItem = args.getParcelable("CATALOG_ITEM_KEY")
                collectionTabItem =
                    args.getParcelable("COLLECTION_ITEM_KEY")
                bookmarksTabItem =
                    args.getParcelable("BOOKMARKS_ITEM_KEY")
            }

            // Select the first available tab: collection, then catalog, then bookmarks
            if (setCurrentTab) {
                // Example: arguments holding only a bookmarks item give BOOKMARKS; with none of
                // the three items, currentTab becomes null.
                currentTab =
                    if (collectionTabItem != null) CatalogTab.COLLECTION else if (catalogTabItem != null) CatalogTab.CATALOG else if (bookmarksTabItem != null) CatalogTab.BOOKMARKS else null
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(
            R.layout.fragment_multi_catalog,
            container,
            false
        )
        // The holder is bound before runWithViewContent so that the content action has a
        // MultiCatalogChooser to run against.
        bindViewContainer(v, savedInstanceState)

        runWithViewContent(ViewAction(this) { content: MultiCatalogChooser, controller: MultiCatalogControllerImpl ->
            v.layoutParams.width = if (controller.fullscreenCatalog) {
                ViewGroup.LayoutParams.MATCH_PARENT
            } else {
                content.resources.getDimensionPixelOffset(R.dimen.visualization_catalog_width)
            }

            // Each button is keyed by its tab, so its click listener knows which tab it selects.
            for ((key, button) in content.buttonMap) {
                button.setOnClickListener(
                    CatalogTabClickListener(
                        this,
                        key
                    )
                )
            }

            // Replays the tabs already selected in the controller onto the new view.
            for (tab in controller.selectedTabs) {
                ScreenHelpers.selectTabWithDefaults(this, tab, null, 2, null)
            }

            setTabsVisible(false)
            // Re-applies the stored query through the controller's setter rather than writing it
            // to the top bar directly.
            controller.setSearchQuery(controller.searchQuery)
        })

        return v
    }

    override fun onDetach() {
        controller?.run {
            // Unregistered before the reference is dropped, so the controller keeps no callback to
            // a detached fragment.
            listeners.callbacks.remove(this@MultiCatalogFragment)
        }
        controller = null
        super.onDetach()
    }

    override fun refresh(vararg refreshables: RefreshTarget) {
        // The refreshables argument is not consulted; every refresh re-runs the tab selector with
        // visibility true.
        runWhenViewAvailable(ViewAction(this, CatalogTabSelector(this, true)))
    }

    /** The panel's key and tab state, under the names its tab helpers use. */
    val controllerKey: Controller.ControllerKey? get() = targetedController
    val tabsController: MultiCatalogControllerImpl? get() = controller

    /** Until the catalog tab is first shown, which may reset it (CatalogTabSelector). */
    var isFirstOpen = true

    /** The current tab changed: its catalog slides in. */
    override fun onTransitionChanged() = refresh()

    /** Back goes back in the current tab's catalog; at its root, the catalog's controller closes the panel (CatalogControllerImpl.goBack). */
    override fun onBackPressed(): Boolean {
        // Only the topmost child fragment is consulted. If it is not a CatalogFragment, returning
        // false leaves the back press to the caller.
        val catalog = childFragmentManager.fragments.lastOrNull() as? CatalogFragment ?: return false
        if (!catalog.onBackPressed()) catalog.controller?.goBack()
        return true
    }

    companion object {
        fun newInstance(
            usage: Controller.ControllerKey,
            catalogItem: CatalogItem? = null,
            startValues: CatalogItem? = null,
            bookmarksItem: CatalogItem? = null
        ): MultiCatalogFragment {
            val fragment = MultiCatalogFragment()
            val args = Bundle()

            // Drawer usage opens in DRAWER mode, and any other usage opens in NORMAL mode.
            BaseFragment.putOpeningArgs(
                args,
                if (usage.isInDrawer) BaseFragment.OpeningMode.DRAWER else BaseFragment.OpeningMode.NORMAL,
                usage
            )
            catalogItem?.let {
                // Only non-null items are stored, under the keys that onAttach reads back.
                args.putParcelable("CATALOG_ITEM_KEY", catalogItem)
            }
            startValues?.let {
                // The startValues item becomes the collection tab's item.
                args.putParcelable("COLLECTION_ITEM_KEY", startValues)
            }
            bookmarksItem?.let {
                args.putParcelable("BOOKMARKS_ITEM_KEY", bookmarksItem)
            }
            fragment.arguments = args
            return fragment
        }

        /**
         * Throws if the fragment has no targeted controller key.
         */
        fun requireControllerKey(fragment: MultiCatalogFragment): Controller.ControllerKey = fragment.targetedController!!

        /** Runs [action] in a transaction of the panel's child fragments, once its views are laid out. */
        fun withController(fragment: MultiCatalogFragment, action: (FragmentTransaction) -> Unit) =
            fragment.commitChildTransaction(action)
    }
}
