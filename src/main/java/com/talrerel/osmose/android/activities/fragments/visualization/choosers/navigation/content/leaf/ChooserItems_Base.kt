/*
 * Builds the part chooser's item pages. Each fragment creates one PartChooserAdapter, wires it to
 * a vertical recycler that has an empty view, and turns the chosen sections into adapter rows for
 * an ItemsUpdate. Taps on rows go to the chooser controller. Companion helpers read the list's
 * orientation and run the scroll-linked fade. The three concrete pages differ only in their
 * controller key, which picks the title and the photo style.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.leaf

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chooser.items.actions.ItemsUpdate
import app.chooser.items.actions.ScrollAlphaAnimator
import app.screenshot.ChooserConfiguration
import app.ui.partchooser.item.PartChooserAdapter
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base
import com.talrerel.osmose.android.interfaces.controllers.Controller
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.catalog.shades.tree.ShadeTree
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.server.Catalog
import ui.recycler.RecyclerBuilder

/**
 * A page of the part chooser's tab with items: each shown category under its title, then its
 * items in the catalog's photo style for the controller's kind. A tapped item goes to the
 * controller, which applies it or takes it off.
 */
abstract class ChooserItems_Base(controllerInstanceKey: Controller.ControllerKey) : Chooser_Base(controllerInstanceKey),
    PartChooserAdapter.PartChooserListener {

    var itemsAdapter: PartChooserAdapter? = null

    override fun getChooserAdapter() = itemsAdapter

    /**
     * Only the accessories key gets the no-accessory text; shades and themes both get the no-shade
     * text.
     */
    override fun getTitle(): String = getString(
        if (controllerInstanceKey == Controller.ControllerKey.CHOOSER_ACCESSORIES) R.string.no_accessory else R.string.no_shade
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter is created only once, so another onCreate on the same instance keeps the
        // existing adapter and its rows.
        if (itemsAdapter == null) itemsAdapter = PartChooserAdapter(this, false, this)
    }

    override fun setupRecycler() = runWithViewContent {
        // itemsAdapter is set in onCreate, so this must run after onCreate or the !! throws.
        val recycler = RecyclerBuilder.createLinear(dataRecycler, itemsAdapter!!, RecyclerView.VERTICAL)
        recycler.withEmptyView(emptyView)
        recycler.withDataListener(this@ChooserItems_Base)
        addRecycler(recycler)
    }

    /**
     * Flattens the sections in their given order. A section gets a title row (text, no item) when
     * its category has a title, then one row per item of its group. A section missing from
     * categories adds nothing. For example, a titled section with two items plus an untitled one
     * with one item gives four rows: title, item, item, item. Each row is wrapped by the adapter
     * and handed to ItemsUpdate with an empty node map.
     */
    override fun buildSectionsBlock(
        sections: MutableList<ChooserConfiguration.ChooserCategory>,
        categories: Map<ChooserConfiguration.ChooserCategory, ChooserConfiguration.ChooserGroup>
    ): () -> Unit = ItemsUpdate(this, emptyMap<Any, ShadeTree.Node>(), sections.flatMap { category ->
        val group = categories[category] ?: return@flatMap emptyList()
        listOfNotNull(category.title?.let { PartChooserAdapter.Row(it, null) }) + group.items.map { PartChooserAdapter.Row(null, it) }
    }.map<PartChooserAdapter.Row, Any> { itemsAdapter!!.PartChooserFragment(it) }.toMutableList())

    /** The photo style of the controller's kind in [catalog]. */
    fun catalogPhotoStyle(catalog: Catalog) = when (controllerInstanceKey) {
        // Themes and any other key fall back to the catalog's category photo style.
        Controller.ControllerKey.CHOOSER_ACCESSORIES -> catalog.accessoriesPhotoStyle()
        Controller.ControllerKey.CHOOSER_SHADES -> catalog.shadesPhotoStyle()
        else -> catalog.categoryPhotoStyle()
    }

    /** The list runs across, so its end spacer is as wide as [headerSize]. */
    fun isCompactHeader() = isHorizontal(this)

    /**
     * The end of progress changes nothing on this page.
     */
    override fun onProgressFinished() {}

    override fun onItemClick(item: PartChooserItem, position: Int) {
        // When there is no chooser controller, the tap is dropped.
        chooserController?.onItemClick(item, position)
    }

    companion object {
        /**
         * Returns false when the adapter, its recycler or a LinearLayoutManager is missing,
         * because the null result does not equal HORIZONTAL.
         */
        fun isHorizontal(owner: ChooserItems_Base) =
            (owner.itemsAdapter?.recyclerView?.layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.HORIZONTAL

        /** A scroll of the list shows or hides the page's content as its scrollability changes. */
        fun onItemsScrolled(owner: ChooserItems_Base) = owner.runWithViewContent(ScrollAlphaAnimator(owner))
    }
}

/** The accessories' page. */
class ChooserItemsAccessories : ChooserItems_Base(Controller.ControllerKey.CHOOSER_ACCESSORIES)

/** The shades' page. */
class ChooserItemsShades : ChooserItems_Base(Controller.ControllerKey.CHOOSER_SHADES)

/** The themes' page. */
class ChooserItemsThemes : ChooserItems_Base(Controller.ControllerKey.CHOOSER_THEMES)
