/*
 * Enables or disables the add-to-cart and both direct-send buttons together by the recap
 * controller's canSend(); actions with no registered button are skipped.
 */
package app.ui.visualization.callbacks

import com.talrerel.osmose.android.activities.fragments.visualization.ToolRecap

class RecapButtonsEnabler(private val recap: ToolRecap) : (ToolRecap.ViewHolder) -> Unit {
    override fun invoke(holder: ToolRecap.ViewHolder) {
        val canSend: Boolean = recap.recapController!!.canSend()
        listOf(
            ToolRecap.RecapAction.ADD_TO_CART,
            ToolRecap.RecapAction.DIRECT_SEND_MAIN,
            ToolRecap.RecapAction.DIRECT_SEND_SECONDARY
        )
            .forEach { action -> holder.buttonsByAction[action]?.isEnabled = canSend }
    }
}
