/*
 * Gathers a parametric sizing step of the catalog into one base screen: subclasses supply the
 * layout, title, end-button label, the dimensions to skip and the counts to set, and fill their
 * own inputs. onAttach must run first, because it binds the catalog controller, gives it to the
 * item handler as presenter and reads the catalog item from the arguments. onCreateView then
 * labels the views, and onViewCreated calls refreshData. A tap on the end button runs
 * saveSelection and reads the controller's parameters back. It either reports the missing keys to
 * onInvalidValues or hands the item on to CatalogItemHandler, moving a dimensions step to its
 * matching count step.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.catalog.tabs.CatalogItemHandler
import app.controller.parametric.ParametricAttributes
import app.ui.showcase.ScreenBase
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem.DisplayMode as ItemMode

/**
 * A parametric sizing screen of the catalog: its title, its inputs and an end button. The end
 * button keeps the screen's choice in the catalog controller's parameters; a value that is
 * missing or was refused is shown, else the dimensions screen opens the door count, and a door
 * count screen confirms the item through [CatalogItemHandler].
 */
abstract class CatalogParametricBaseFragment : BaseFragment<ScreenBase>() {

    enum class DisplayMode { DRAWER, FULLSCREEN_LIVE, FULLSCREEN_ZOOMABLE, CONFIGURATOR_PANEL }

    /**
     * Views that every parametric screen shares; subclasses add their own inputs and put back
     * their saved state in onRestoreState.
     */
    abstract class Holder(root: View) : ScreenBase(root) {
        /**
         * Both views are looked up on first use, not when the holder is built.
         */
        val title: TextView by lazy { findView<TextView>(R.id.fragment_parametric_title) }
        val endAction: Button by lazy { findView<Button>(R.id.fragment_parametric_end_action) }

        /** Drops what the holder keeps of its views. */
        open fun reset() {}

        /**
         * Called from onCreateView with the saved bundle, before the title and end button are set;
         * the bundle is null on a first creation.
         */
        abstract fun onRestoreState(outState: Bundle?)

        /**
         * reset runs before the base class's destroy, so subclasses drop their view references
         * first.
         */
        override fun destroy() {
            reset()
            super.destroy()
        }
    }

    /**
     * Set in onAttach; onEndAction dereferences it with !!, so the end button must not act before
     * attach.
     */
    var catalogController: CatalogController? = null
    /**
     * Read from the arguments in onAttach; as a lateinit, reading it before then throws.
     */
    lateinit var catalogItem: CatalogItem
    /**
     * Its presenter is the catalog controller, set in onAttach; it receives either the next step's
     * item or the confirmed item.
     */
    private val itemHandler = CatalogItemHandler()

    /**
     * Inflated by onCreateView; it must contain the title and end-action views that Holder looks
     * up.
     */
    abstract val layoutResId: Int
    /** The dimensions that this screen leaves unchecked. */
    abstract val excludedAttributes: Array<ParametricAttributes.Key.Dimension>
    /** The counts that this screen sets. */
    abstract val configuredAttributes: Array<ParametricAttributes.Key.Kind>
    abstract val title: String
    abstract val endActionLabel: String

    /** Brings the screen's data up to date as it shows. */
    abstract fun refreshData()

    /** Keeps what the inputs hold in the catalog controller's parameters. */
    abstract fun saveSelection()

    /**
     * Called by onEndAction with the dimension keys whose value is null and the count keys that
     * find returns null for; at least one set is non-empty.
     */
    abstract fun onInvalidValues(
        invalidBigDecimals: Set<ParametricAttributes.Key.Dimension?>,
        invalidIntegers: Set<ParametricAttributes.Key.Kind?>
    )

    /**
     * controllerProvider and targetedController must be set by now, or the !! throws; the cast
     * throws if the targeted controller is not a CatalogController.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        catalogController = controllerProvider!!.getController(targetedController!!) as CatalogController
        itemHandler.presenter = catalogController
        // The arguments must hold a CatalogItem parcelable under this key, or the !! throws.
        catalogItem = requireArguments().getParcelable("CATALOG_ITEM_KEY")!!
    }

    /** Runs [block] on the view holder, taken as the screen's own kind of holder. */
    @Suppress("UNCHECKED_CAST")
    fun <T : ScreenBase> withViewHolder(block: (T) -> Unit) = runWithViewContent { block(this as T) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflateView(inflater, container, savedInstanceState, layoutResId)
        // The holder is used as a Holder here, so every subclass's holder must be one; saved state
        // is restored before the fixed texts and the click listener are set.
        withViewHolder { holder: Holder ->
            holder.onRestoreState(savedInstanceState)
            holder.title.text = title
            holder.endAction.text = endActionLabel
            holder.endAction.setOnClickListener { onEndAction() }
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, so the holder and its views exist when refreshData fills them.
        refreshData()
    }

    fun onEndAction() {
        // The inputs must be written to the parameters first, because the checks below read them
        // back from the controller.
        saveSelection()
        val values = catalogController!!.parameters
        // Every dimension that is not excluded needs a value: with keys A, B and C, B excluded and
        // C null, the set is {C}.
        val invalidDimensions = ParametricAttributes.Key.Dimension.values()
            .filter { it !in excludedAttributes && values.get(it) == null }.toSet()
        // Only the counts that this screen configures are checked, through find rather than get.
        val invalidCounts = configuredAttributes.filter { values.find(it) == null }.toSet()
        // Invalid values win over navigation, so nothing moves on until every required value is
        // present; a mode that is not a dimensions step, such as a count step, confirms the
        // current item.
        when {
            invalidDimensions.isNotEmpty() || invalidCounts.isNotEmpty() -> onInvalidValues(invalidDimensions, invalidCounts)
            // A dimensions step leads to the plain count step, with the other fields of the item
            // kept.
            catalogItem.displayMode == ItemMode.PARAMETRIC_DIMENSIONS -> itemHandler.onItemSelected(next(ItemMode.PARAMETRIC_ITEM_COUNT))
            catalogItem.displayMode == ItemMode.PARAMETRIC_DIMENSIONS_OPTISSIME ->
                itemHandler.onItemSelected(next(ItemMode.PARAMETRIC_ITEM_COUNT_OPTISSIME))
            else -> itemHandler.onItemConfirmed(catalogItem)
        }
    }

    /**
     * Builds a new item with every field of the current one and only the display mode replaced.
     */
    private fun next(mode: ItemMode) = catalogItem.let {
        CatalogItem(mode, it.catalog, it.company, it.category, it.collection, it.configurationPair, it.label, it.parametricConfiguration, it.action)
    }
}
