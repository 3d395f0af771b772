/*
 * Routes taps and confirmations on catalog items through the presenter. A selection reopens the
 * item in the presenter's item loader and keeps its parametric display mode. A confirmation
 * dispatches on the item's action to add furniture, open the category's direct children, or
 * replace furniture in the project. Both paths do nothing unless the presenter has started and
 * closing the activity's action mode returns false.
 */
package app.catalog.tabs

import app.callbacks.items.ItemsCallbacks
import app.callbacks.items.ItemsCallbacks.State
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem

class CatalogItemHandler : ItemsCallbacks {
    override val state: State = State()
    /**
     * Must be set before either callback runs, because both methods dereference it with !!.
     */
    var presenter: CatalogPresenter? = null

    override fun onItemSelected(origin: CatalogItem) {
        // The action-mode check runs only once hasStarted is true; when closeActionMode() returns
        // true the tap is consumed and nothing else happens.
        if (presenter!!.hasStarted && !presenter!!.activity!!.closeActionMode()) {
            // Only the two parametric item-count modes are accepted and they pass through
            // unchanged; any other mode throws IllegalArgumentException before anything is opened.
            val displayMode: CatalogItem.DisplayMode =
                    when (origin.displayMode) {
                        CatalogItem.DisplayMode.PARAMETRIC_ITEM_COUNT
                                -> CatalogItem.DisplayMode.PARAMETRIC_ITEM_COUNT
                        CatalogItem.DisplayMode.PARAMETRIC_ITEM_COUNT_OPTISSIME
                                -> CatalogItem.DisplayMode.PARAMETRIC_ITEM_COUNT_OPTISSIME
                        else
                                -> throw IllegalArgumentException("Unsupported parametric item : ${origin.displayMode}")
                    }
            // The new CatalogItem copies every field of origin in the same order, so only the
            // display mode can differ; if itemLoader is null nothing opens.
            presenter!!.state().itemLoader?.open(CatalogItem(
                    displayMode,
                    origin.catalog,
                    origin.company,
                    origin.category,
                    origin.collection,
                    origin.configurationPair,
                    origin.label,
                    origin.parametricConfiguration,
                    origin.action
            ))
        }
    }

    override fun onItemConfirmed(origin: CatalogItem) {
        if (presenter!!.hasStarted && !presenter!!.activity!!.closeActionMode()) {
            // origin.action must be non-null here, and an action other than the three handled
            // below throws.
            when (origin.action!!) {
                CatalogItem.ItemAction.VISUALIZE ->
                    presenter!!.addFurniture(origin.configuration!!.furniture(), true)

                // Reopens the same item with DIRECT_CHILDREN, so the loader lists the category's
                // children rather than the item itself.
                CatalogItem.ItemAction.DISPLAY_CATEGORY ->
                    presenter!!.state().itemLoader?.open(CatalogItem(
                            CatalogItem.DisplayMode.DIRECT_CHILDREN,
                            origin.catalog,
                            origin.company,
                            origin.category,
                            origin.collection,
                            origin.configurationPair,
                            origin.label,
                            origin.parametricConfiguration,
                            origin.action
                    ))

                CatalogItem.ItemAction.REPLACE_ITEM_IN_PROJECT ->
                    presenter!!.replaceFurniture(origin.configuration!!.furniture(), true)

                else
                -> throw IllegalArgumentException("Unsuported parametric end action : ${origin.action}")
            }
        }
    }
}
