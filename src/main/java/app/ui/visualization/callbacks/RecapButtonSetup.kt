/*
 * Configures one recap action button. By action type it picks the holder's first or second button,
 * its label, click handler and opacity. It then styles the button rounded, shows it, wires the
 * click through ForwardingClickListener and records it in buttonsByAction for RecapButtonsEnabler.
 */
package app.ui.visualization.callbacks

import android.view.View
import app.project.ui.BackgroundStyler
import app.project.ui.DirectSendLabels
import app.project.ui.directSenderMainConfig
import app.project.ui.directSenderSecondaryConfig
import com.talrerel.osmose.android.activities.fragments.visualization.ToolRecap
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.ui.ViewStyle
import com.talrerel.osmose.android.util.views.TalrerelButton

class RecapButtonSetup(
    private val recap: ToolRecap,
    private val buttonType: ToolRecap.RecapAction
) : (ToolRecap.ViewHolder) -> Unit {
    override fun invoke(holder: ToolRecap.ViewHolder) {
        // Left unassigned here; each branch of the exhaustive when assigns all four exactly once.
        val button: TalrerelButton
        val text: String
        val action: (View) -> Unit
        val color: ViewStyle.Opacity
        // ADD_TO_CART, OPEN_LINK and DIRECT_SEND_SECONDARY all use the second button, and
        // OPEN_CART and DIRECT_SEND_MAIN the first. Setting up two actions that share a slot
        // makes the later one replace the earlier.
        when (buttonType) {
            ToolRecap.RecapAction.ADD_TO_CART -> {
                button = holder.secondButton.value
                text = recap.getString(R.string.add_to_cart)
                action = AddToCartClick
                color = ViewStyle.Opacity.THEMABLE_NEUTRAL
            }
            ToolRecap.RecapAction.OPEN_CART -> {
                button = holder.firstButton.value
                text = recap.getString(R.string.display_cart)
                // OPEN_CART and OPEN_LINK share RecapClickAction and differ only by this index, 0
                // versus 1.
                action = RecapClickAction(0, this)
                color = ViewStyle.Opacity.OPAQUE
            }
            ToolRecap.RecapAction.OPEN_LINK -> {
                button = holder.secondButton.value
                text = recap.getString(R.string.seller_list)
                action = RecapClickAction(1, this)
                color = ViewStyle.Opacity.THEMABLE_NEUTRAL
            }
            ToolRecap.RecapAction.DIRECT_SEND_MAIN -> {
                button = holder.firstButton.value
                // The label comes from the main direct-send config; a null config throws through
                // !!.
                text = DirectSendLabels.text(
                    holder.context,
                    directSenderMainConfig(holder.context)!!,
                    DirectSendLabels.Kind.SEND
                )
                action = DirectSendMainClick
                color = ViewStyle.Opacity.THEMABLE_NEUTRAL
            }
            ToolRecap.RecapAction.DIRECT_SEND_SECONDARY -> {
                button = holder.secondButton.value
                // Same as the main send, but read from the secondary direct-send config.
                text = DirectSendLabels.text(
                    holder.context,
                    directSenderSecondaryConfig(holder.context)!!,
                    DirectSendLabels.Kind.SEND
                )
                action = DirectSendSecondaryClick
                color = ViewStyle.Opacity.THEMABLE_NEUTRAL
            }
        }
        // Done after the when, so every action gets identical styling, visibility, text and click
        // wiring.
        BackgroundStyler.style(button, color, ViewStyle.Shape.ROUNDED)
        button.visibility = View.VISIBLE
        button.text = text
        button.setOnClickListener(ForwardingClickListener(action))
        // Actions sharing a slot each end up mapped to that same button.
        holder.buttonsByAction[buttonType] = button
    }
}
