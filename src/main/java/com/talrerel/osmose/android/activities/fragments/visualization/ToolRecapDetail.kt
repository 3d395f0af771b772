/*
 * Shows the rows of the configuration that the targeted ChooserHolder holds as current, and acts
 * as the RecapListener for those rows. The holder is looked up from the controller provider on
 * every access. refreshList rebuilds the adapter on each call and wraps each item of a
 * ConfigurationView of the configuration as a cart-item row. With no current configuration it
 * leaves the list as it is. It reuses ToolRecapList's layout and view holder.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.cart.adapter.RecapSection
import app.catalog.tabs.ChooserHolder
import app.main.client.android.models.RecapContent
import app.main.client.android.screens.cart.RecapListener
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.interfaces.controllers.Controller
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationView
import com.talrerel.osmose.core.presentation.registry.Presenters
import com.talrerel.osmose.core.presentation.views.CatalogView

/**
 * The recap's detail: the rows of the one configuration that its controller shows (RecapSection:
 * the furniture with its variants, tile count and datasheet link, then its shades).
 */
class ToolRecapDetail : BaseFragment<ToolRecapList.ViewHolder>(), RecapListener {
    /**
     * Throws if the provider or the target key is missing, or if the controller is not a
     * ChooserHolder.
     */
    private val recap: ChooserHolder get() = controllerProvider!!.getController(targetedController!!) as ChooserHolder

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflateView(inflater, container, savedInstanceState, R.layout.fragment_recap_list)
        // Called after inflation, so the holder's list exists when it runs.
        refreshList()
        return root
    }

    override fun senderFormResult(): SenderFormResult? = recap.formResult

    /** The datasheet opens in the configurator. */
    override fun showDatasheet(configuration: Configuration) {
        (Presenters.configurator().view as? CatalogView)?.showDatasheet(configuration)
    }

    override fun refreshList() = runWithViewContent {
        // With no current configuration, the list keeps its previous adapter, or none.
        val configuration = recap.currentConfiguration() ?: return@runWithViewContent
        val adapter = RecapSection(this@ToolRecapDetail, this@ToolRecapDetail, configuration.furniture(), null)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        // Each row's position is its index among the items, counting from 0.
        adapter.applyItems(ConfigurationView(configuration, 1).items.mapIndexed { position, item ->
            adapter.RecapItem(RecapContent(RecapContent.Type.CART_ITEM, item, position))
        })
    }

    override fun createViewHolder(root: View) = ToolRecapList.ViewHolder(root)

    companion object {
        @JvmStatic
        fun newInstance(targetedController: Controller.ControllerKey) = ToolRecapDetail().apply {
            // The target key goes in the arguments, and the recap getter later finds its
            // controller through it.
            arguments = Bundle().also { putOpeningArgs(it, OpeningMode.NORMAL, targetedController) }
        }
    }
}
