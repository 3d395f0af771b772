/*
 * Maps the recap style given at construction to a controller key, then adds a recap fragment built
 * with that key to the left toolbox container and commits it at once.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import com.talrerel.osmose.android.interfaces.controllers.Controller.ControllerKey
import com.talrerel.osmose.core.presentation.views.RecapView.Style as RecapStyle
import com.talrerel.osmose.android.poldem.noeme.R

class AddRecap(
    private val recapStyle: RecapStyle
) : Function2<VisualizationCallbacks, FragmentManager, Unit> {
    override fun invoke(callbacks: VisualizationCallbacks, manager: FragmentManager) {
        // Three styles have keys: CART_RECAP gives RECAP_CART, ORDER_RECAP gives RECAP_SEND and
        // RECAP gives RECAP_ONLY. Any other style throws before a transaction starts, so nothing
        // is added.
        val controllerKey = when (recapStyle) {
            RecapStyle.CART_RECAP -> {
                ControllerKey.RECAP_CART
            }

            RecapStyle.ORDER_RECAP -> {
                ControllerKey.RECAP_SEND
            }

            RecapStyle.RECAP -> {
                ControllerKey.RECAP_ONLY
            }

            else -> throw IllegalArgumentException("Unsupported recap style : $recapStyle")
        }
        // This tag is the one RemoveAddToCart looks up, so that action removes the recap whatever
        // its style.
        callbacks.beginToolboxTransaction(manager, true, false)
            .add(
                R.id.visualization_toolbox_left_container,
                ToolRecap.newInstance(controllerKey),
                "tooladdtocart_fragment_tag"
            )
            .commitNow()
    }
}
