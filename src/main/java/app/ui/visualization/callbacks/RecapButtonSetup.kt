package app.ui.visualization.callbacks

import android.view.View
import app.project.ui.BackgroundStyler
import app.project.ui.DirectSendLabels
import app.project.ui.directSenderMainConfig
import app.project.ui.directSenderSecondaryConfig
import app.ui.showcase.ButtonTheme
import com.talrerel.osmose.android.activities.fragments.visualization.ToolRecap
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelButton

/**
 * Sets up one recap button for buttonType: which slot it uses, its label, click action and color.
 */
class RecapButtonSetup(
    private val recap: ToolRecap,
    private val buttonType: ToolRecap.RecapAction
) : (ToolRecap.ViewHolder) -> Unit {
    override fun invoke(holder: ToolRecap.ViewHolder) {
        val button: TalrerelButton
        val text: String
        val action: (View) -> Unit
        val color: ButtonTheme.Color
        // ADD_TO_CART, SELLER_LIST and DIRECT_SEND_SECONDARY all use the second button, and
        // DISPLAY_CART and DIRECT_SEND_MAIN the first. Setting up two actions that share a slot
        // makes the later one replace the earlier.
        when (buttonType) {
            ToolRecap.RecapAction.ADD_TO_CART -> {
                button = holder.secondButton
                text = recap.getString(R.string.add_to_cart)
                action = AddToCartClick
                color = ButtonTheme.Color.THEMABLE_NEUTRAL
            }
            ToolRecap.RecapAction.DISPLAY_CART -> {
                button = holder.firstButton
                text = recap.getString(R.string.display_cart)
                action = RecapClickAction(0, this)
                color = ButtonTheme.Color.OPAQUE_INVERSE
            }
            ToolRecap.RecapAction.SELLER_LIST -> {
                button = holder.secondButton
                text = recap.getString(R.string.seller_list)
                action = RecapClickAction(1, this)
                color = ButtonTheme.Color.THEMABLE_NEUTRAL
            }
            ToolRecap.RecapAction.DIRECT_SEND_MAIN -> {
                button = holder.firstButton
                // Throws if no main direct-send config exists for this context.
                text = DirectSendLabels.text(
                    holder.context,
                    directSenderMainConfig(holder.context)!!,
                    DirectSendLabels.Kind.SEND
                )
                action = DirectSendMainClick
                color = ButtonTheme.Color.THEMABLE_NEUTRAL
            }
            ToolRecap.RecapAction.DIRECT_SEND_SECONDARY -> {
                button = holder.secondButton
                text = DirectSendLabels.text(
                    holder.context,
                    directSenderSecondaryConfig(holder.context)!!,
                    DirectSendLabels.Kind.SEND
                )
                action = DirectSendSecondaryClick
                color = ButtonTheme.Color.THEMABLE_NEUTRAL
            }
        }
        BackgroundStyler.styleButton(button, color, ButtonTheme.Shape.DEFAULT_SHAPE)
        button.visibility = View.VISIBLE
        button.text = text
        button.setOnClickListener(ForwardingClickListener(action))
        // Records the button so RecapButtonsEnabler can find it by its action later.
        holder.buttonsByAction[buttonType] = button
    }
}
