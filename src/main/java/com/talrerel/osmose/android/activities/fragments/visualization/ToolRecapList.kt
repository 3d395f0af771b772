/*
 * Lists the targeted ChooserHolder's configurations, each paired with whether it is ticked, and
 * passes the user's actions back to that holder. onCreateView builds the adapter once and
 * registers this fragment as both its configuration listener and its check listener. It then fills
 * the adapter from the holder's configurations. Choosing a row calls select on the holder, and
 * ticking or unticking one calls setSelected. The list is not rebuilt here after either action.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cart.adapter.ConfigurationSectionAdapter
import app.catalog.tabs.ChooserHolder
import app.core.model.PhotoStyle
import app.project.event.listener.ConfigurationCheckedListener
import app.project.event.listener.ConfigurationListener
import app.ui.showcase.ScreenBase
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.interfaces.controllers.Controller
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * The recap's list: the configurations of its controller, each with a box that ticks it in or out of
 * the total; a click shows one in detail.
 */
class ToolRecapList : BaseFragment<ToolRecapList.ViewHolder>(), ConfigurationListener, ConfigurationCheckedListener {
    /**
     * Looked up on every use from the controller key in the arguments; throws if that controller
     * is not a ChooserHolder.
     */
    private val recap: ChooserHolder get() = controllerProvider!!.getController(targetedController!!) as ChooserHolder

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflateView(inflater, container, savedInstanceState, R.layout.fragment_recap_list)
        // Runs with the holder made from the inflated root, so list already exists.
        runWithViewContent {
            val adapter = ConfigurationSectionAdapter(this@ToolRecapList, PhotoStyle.CENTER_CROP, true)
            // The same fragment receives both the row choices and the tick changes.
            adapter.configurationListeners.add(this@ToolRecapList)
            adapter.checkListeners.add(this@ToolRecapList)
            list.layoutManager = LinearLayoutManager(context)
            list.adapter = adapter
            // Each pair is split into the configuration and its ticked flag.
            adapter.applyItems(recap.configurations().map { (configuration, selected) ->
                ConfigurationSectionAdapter.ConfigurationItem(adapter, configuration, selected)
            })
        }
        return root
    }

    override fun onConfigurationSelected(configuration: Configuration, position: Int) = recap.select(configuration)

    /**
     * The holder gets the new ticked flag straight from the adapter's listener.
     */
    override fun onConfigurationChecked(configuration: Configuration, checked: Boolean) = recap.setSelected(configuration, checked)

    override fun createViewHolder(root: View) = ViewHolder(root)

    class ViewHolder(root: View) : ScreenBase(root) {
        // Looked up when the holder is built; ToolRecapDetail uses this holder too.
        val list: RecyclerView = findView(R.id.fragment_recap_list)
    }

    companion object {
        @JvmStatic
        fun newInstance(targetedController: Controller.ControllerKey) = ToolRecapList().apply {
            arguments = Bundle().also { putOpeningArgs(it, OpeningMode.NORMAL, targetedController) }
        }
    }
}
