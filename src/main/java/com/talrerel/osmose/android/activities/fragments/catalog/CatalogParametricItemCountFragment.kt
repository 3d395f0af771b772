/*
 * Lets the user choose a door count for a parametric catalog item from a grid of buttons. When the
 * view is created, the grid's column count is set from the controller's display mode, and the
 * current WIDTH parameter is read. The item's parametric configuration turns that width into a
 * minimum and maximum door count, and DoorButtonSetup runs once for each count in that range.
 * ItemCountSetup runs after them. The midpoint of the range goes into the shared companion field
 * currentDoorCount, and it is written to the controller's ITEM_COUNT only when no value is set
 * yet.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.gridlayout.widget.GridLayout
import app.catalog.multi.DoorButtonSetup
import app.catalog.multi.ItemCountSetup
import app.controller.parametric.ParametricAttributes
import app.ui.showcase.ScreenBase
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem

class CatalogParametricItemCountFragment :
    CatalogParametricBaseFragment() {
    /**
     * reset only empties the buttons map; the grid stays bound to its lazily found view.
     */
    class ItemCountHolder(root: View) : Holder(root) {
        val grid: GridLayout by lazy { findView(R.id.fragment_parametric_itemcount_grid) as GridLayout }
        val buttons: HashMap<Int, Button> = HashMap()
        override fun reset() {
            buttons.clear()
        }

        override fun onRestoreState(outState: Bundle?) {
            // noop
        }
    }

    override val layoutResId: Int
        get() = R.layout.fragment_parametric_itemcount
    override val excludedAttributes: Array<ParametricAttributes.Key.Dimension>
        get() = arrayOf()
    override val configuredAttributes: Array<ParametricAttributes.Key.Kind>
        get() = arrayOf(ParametricAttributes.Key.Kind.ITEM_COUNT)
    override val title: String
        get() = ScreenHelpers.getFragmentString(this, R.string.doors_count)
    /**
     * Each supported action maps to its own label, and any other action throws, so reading this
     * label is only valid for those three actions.
     */
    override val endActionLabel: String
        get() = when (catalogItem.action) {
            CatalogItem.ItemAction.ADD_TO_CART -> ScreenHelpers.getFragmentString(this, R.string.add_to_cart)
            CatalogItem.ItemAction.DISPLAY_CATEGORY -> ScreenHelpers.getFragmentString(this, R.string.next)
            CatalogItem.ItemAction.VISUALIZE -> ScreenHelpers.getFragmentString(this, R.string.display_in_3d)
            else -> throw IllegalArgumentException("Unsupported parametric end action : " + catalogItem.action)
        }

    override fun refreshData() {
        // The update for this catalogItem is delegated to the controller's itemUpdater; it throws
        // if the controller is null.
        catalogController!!.itemUpdater.update(catalogItem)
    }

    /**
     * Nothing is stored on save here; the only ITEM_COUNT write shown is the default put in
     * onCreateView.
     */
    override fun saveSelection() {}

    override fun onInvalidValues(
        invalidBigDecimals: Set<ParametricAttributes.Key.Dimension?>,
        invalidIntegers: Set<ParametricAttributes.Key.Kind?>
    ) {
        // noop
    }

    override fun createViewHolder(root: View): ScreenBase {
        return ItemCountHolder(root)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = super.onCreateView(inflater, container, savedInstanceState)
        // This holds a resource id rather than the column count itself; the holder resolves it
        // through getInteger below. The when covers each DisplayMode listed, so there is no
        // fallback branch.
        val columns: Int = when (catalogController!!.displayMode) {
            DisplayMode.DRAWER -> R.integer.parametric_itemcount_columns_drawer
            DisplayMode.FULLSCREEN_LIVE, DisplayMode.FULLSCREEN_ZOOMABLE -> R.integer.parametric_itemcount_columns_fullscreen
            DisplayMode.CONFIGURATOR_PANEL -> R.integer.parametric_itemcount_columns_configurator
        }
        withViewHolder { holder: ItemCountHolder -> holder.grid.columnCount = holder.resources.getInteger(columns) }
        // WIDTH must already be in the controller's parameters before this view is created,
        // otherwise the !! throws.
        val width = catalogController!!.parameters
            .get(ParametricAttributes.Key.Dimension.WIDTH)!!
        val min = catalogItem.parametricConfiguration!!.minimumDoorCountFor(width)
        val max = catalogItem.parametricConfiguration!!.maximumDoorCountFor(width)
        // Integer division rounds the midpoint down, for example min 2 and max 5 give (2 + 5) / 2
        // = 3.
        currentDoorCount = (min + max) / 2
        // An ITEM_COUNT that is already set is kept as it is, but currentDoorCount is still
        // overwritten with the midpoint on every view creation.
        if (catalogController!!.parameters.find(ParametricAttributes.Key.Kind.ITEM_COUNT) == null) catalogController!!.parameters.put(
            ParametricAttributes.Key.Kind.ITEM_COUNT,
            currentDoorCount
        )
        // The range includes both ends, so min 2 and max 4 run the setup for 2, 3 and 4; if min
        // exceeds max, no setup runs.
        for (count in min..max) {
            withViewHolder(DoorButtonSetup(this, inflater, count))
        }
        // ItemCountSetup runs only after every DoorButtonSetup call has been queued.
        withViewHolder(ItemCountSetup(this))
        return root
    }

    companion object {
        /**
         * This value is held in the companion, so all instances share it; it stays 1 until the
         * first onCreateView computes a midpoint.
         */
        var currentDoorCount = 1
    }
}
