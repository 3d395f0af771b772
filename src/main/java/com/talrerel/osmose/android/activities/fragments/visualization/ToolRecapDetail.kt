package com.talrerel.osmose.android.activities.fragments.visualization

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.cart.adapter.ConfigurationSectionAdapter
import app.core.model.PhotoStyle
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.interfaces.controllers.Controller
import com.talrerel.osmose.android.interfaces.controllers.RecapController
import com.talrerel.osmose.android.poldem.noeme.R

/** The recap's detail: the one configuration that its controller shows. */
class ToolRecapDetail : BaseFragment<ToolRecapList.ViewHolder>() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflateView(inflater, container, savedInstanceState, R.layout.fragment_recap_list)
        val recap = controllerProvider!!.getController(targetedController!!) as RecapController
        runWithViewContent {
            val adapter = ConfigurationSectionAdapter(this@ToolRecapDetail, PhotoStyle.CENTER_CROP, false)
            list.layoutManager = LinearLayoutManager(context)
            list.adapter = adapter
            adapter.applyItems(listOfNotNull(recap.currentConfiguration()).map {
                ConfigurationSectionAdapter.ConfigurationItem(adapter, it, true)
            })
        }
        return root
    }

    override fun createViewHolder(root: View) = ToolRecapList.ViewHolder(root)

    companion object {
        @JvmStatic
        fun newInstance(targetedController: Controller.ControllerKey) = ToolRecapDetail().apply {
            arguments = Bundle().also { putOpeningArgs(it, OpeningMode.NORMAL, targetedController) }
        }
    }
}
