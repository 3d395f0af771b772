/*
 * Shows a list of configurable targets inside the chooser page that Chooser_Base builds, and
 * reports each picked target to analytics. The adapter is created in onCreate, before the base's
 * onCreateView calls setupRecycler, which wires it into the page's data recycler with item
 * spacing, an empty view and this fragment as data listener. The list's scroll position is kept in
 * navigationItem: onDestroyView writes it, and onControllerResume reads it back to restore the
 * list.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationTargets
import app.ui.partchooser.item.ConfigurableTargetAdapter
import com.talrerel.osmose.android.interfaces.listeners.ConfigurableTargetListener
import com.talrerel.osmose.android.poldem.noeme.R
import ui.recycler.BaseItemAdapter
import ui.recycler.PositionRestorer
import ui.recycler.RecyclerBuilder
import ui.recycler.RecyclerScrollSaveTask
import app.analytics2.AppController
import app.screenshot.ChooserConfiguration
import kotlin.NotImplementedError as NotImplementedException
import com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurableTarget

/**
 * Chooser content listing the configurable targets.
 */
class ChooserConfigurableTargets : Chooser_Base (ChooserNavigationTargets.CONTROLLER_INSTANCE_KEY), ConfigurableTargetListener {
    /**
     * Null until onCreate runs; setupRecycler and onControllerResume depend on it being set by
     * then.
     */
    var adapter: ConfigurableTargetAdapter? = null

    private val titleText: String by lazy { ScreenHelpers.getFragmentString(this, R.string.no_shade) }

    /**
     * Returning false makes SectionsLoader stop at its first check, so the base's section loading
     * never reaches buildSectionsBlock for this page.
     */
    override val isEnabled: Boolean get() = false

    override fun getChooserAdapter(): BaseItemAdapter<*>? = adapter

    override fun getTitle(): String = titleText

    /**
     * Only the target is tracked; the position argument i is not used.
     */
    override fun onConfigurableTargetSelected(configurableTarget: ConfigurableTarget<*>, i: Int) {
        AppController.getInstance()
            .analytics
            .trackConfigurableTarget(configurableTarget)
    }

    /**
     * The adapter!! holds because Android calls onCreate, which sets the adapter, before
     * onCreateView, where the base calls this method.
     */
    override fun setupRecycler() = runWithViewContent(fun(holder: Chooser_Base.ChooserViewHolder) {
        val recycler = RecyclerBuilder.createLinear(holder.dataRecycler, adapter!!, 0)
        recycler.addSpacing(holder.resources.getDimensionPixelOffset(R.dimen.furniture_part_recyclers_item_margins))
        recycler.withEmptyView(holder.emptyView)
        recycler.withDataListener(this)
        addRecycler(recycler)
    })

    override fun buildSectionsBlock(
        sections: MutableList<ChooserConfiguration.ChooserCategory>,
        categories: Map<ChooserConfiguration.ChooserCategory, ChooserConfiguration.ChooserGroup>
    ): () -> Unit {
        throw NotImplementedException("Prepare item is not implemented here and should not be called.")
    }

    override fun onControllerResume() {
        super.onControllerResume()
        // Without an adapter there is nothing to restore a position into.
        val currentAdapter = adapter ?: return

        // A null scrollPosition means no position was saved, so the list stays where it is.
        navigationItem.scrollPosition?.let { scrollPosition ->
            runWithViewContent(PositionRestorer<Chooser_Base.ChooserViewHolder>(
                scrollPosition,
                this@ChooserConfigurableTargets,
                currentAdapter,
                ChooserConfigurableTargets.DataRecyclerAccessor
            ))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The null check keeps an existing adapter if onCreate runs again on this instance, along
        // with its single registration of this fragment as a listener.
        if (adapter == null) {
            adapter = ConfigurableTargetAdapter(this)
                .also { it.listeners.add(this) }
        }
    }

    override fun onDestroyView() {
        // Stores the recycler's position in navigationItem.scrollPosition before calling super, so
        // that onControllerResume can restore it later.
        runWithViewContent(RecyclerScrollSaveTask(
            ScrollStateRecyclerAccessor,
            { position -> navigationItem.scrollPosition = position }))
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Registers a ChooserDataCallback for this fragment under a fixed key on each start.
        stateTracker.register("ChooserConfigurableTargetDataKey", ChooserDataCallback(this))
    }

    /**
     * Both accessor objects return the same dataRecycler; one is used to restore the position and
     * the other to save the scroll state.
     */
    object DataRecyclerAccessor : (Chooser_Base.ChooserViewHolder) -> RecyclerView {
        override fun invoke(holder: Chooser_Base.ChooserViewHolder) = holder.dataRecycler
    }

    object ScrollStateRecyclerAccessor : (Chooser_Base.ChooserViewHolder) -> RecyclerView {
        override fun invoke(holder: Chooser_Base.ChooserViewHolder) = holder.dataRecycler
    }
}
