/*
 * Shows a recap of configurations for one controller key: onAttach looks up a RecapController and
 * a SenderController and registers the fragment as recap callbacks, and onDetach unregisters and
 * clears them. Every other lifecycle method uses those fields, so they are only valid between
 * onAttach and onDetach. onCreateView picks the title, the action buttons and the background from
 * the key, then calls animateRecap and refreshPrices. animateRecap swaps a list or detail child
 * fragment, or the empty view, according to the controller state. For RECAP_SEND, when a resource
 * flag is set, onCreate also opens or reattaches a form dialog whose result is handed to the recap
 * controller.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import com.talrerel.osmose.core.model.objects.runtime.price.ConfigurationPrices
import app.client.main.android.ui.common.dialogs.PhoneAndStoreDialog
import app.ui.showcase.ScreenBase
import app.project.ui.AnimationType
import app.project.ui.BackgroundStyler
import app.project.ui.DirectSenderConfig
import app.project.ui.ViewAnimator
import app.project.ui.ViewUtils
import app.ui.visualization.callbacks.CatalogTitleView
import app.ui.visualization.callbacks.RecapButtonSetup
import app.ui.visualization.callbacks.RecapButtonsEnabler
import com.talrerel.osmose.android.interfaces.controllers.Controller
import com.talrerel.osmose.android.interfaces.controllers.RecapCallbacks
import com.talrerel.osmose.android.interfaces.controllers.RecapController
import app.client.main.android.contracts.controllers.SenderController
import app.client.main.android.contracts.callbacks.FormCallback
import app.analytics2.AppController
import app.analytics2.RefreshTarget

class ToolRecap : BaseFragment<ToolRecap.ViewHolder>(), RecapCallbacks {

    /**
     * Set in onAttach and nulled in onDetach; the many !! uses below assume the fragment is
     * attached.
     */
    var recapController: RecapController? = null
        private set
    private var senderController: SenderController? = null

    /**
     * True when the controller key produced at least one action button; animateRecap combines it
     * with the back-button state to decide whether the dividers fade in or out.
     */
    private var hasVisibleButtons = false

    /* Lifecycle. */

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The controller is picked by the key stored in the opening arguments; the as cast throws
        // ClassCastException if the provider returns a different controller type for that key.
        recapController =
            controllerProvider!!.getController(targetedController!!) as RecapController
        // Registration lets the controller call refreshRecap, refreshPrices and refresh here;
        // onDetach removes it before clearing the field.
        recapController!!.addCallbacks(this)
        senderController =
            controllerProvider!!.getController(Controller.ControllerKey.SENDER_IN_ACTIVITY) as SenderController
        // The sender is bound to the opening mode and to the right-hand toolbox container of the
        // visualization layout.
        senderController!!.initialize(openingMode, R.id.visualization_toolbox_right_container)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onAttach has already run, so the controller is present; the session's recap options are
        // applied before any view is built.
        recapController?.setOptions(AppController.session().recapOptions)
        senderController?.dismissDialogs()

        // The quote form opens on creation only when this boolean resource is true and the key is
        // RECAP_SEND; every other key skips the whole block.
        if (resources.getBoolean(R.bool.recap_display_form_on_open)) {
            if (targetedController!! === Controller.ControllerKey.RECAP_SEND) {
                // After recreation the child fragment manager can still hold the dialog under this
                // tag; a new listener is attached to it, so no second dialog is shown and results
                // reach this fragment instance.
                val restored = childFragmentManager.findFragmentByTag("QuoteFormTag") as? PhoneAndStoreDialog
                if (restored != null) {
                    val restoredResult = DialogResultListener()
                    restored.setCallback(restoredResult)
                    restored.resultCallback = restoredResult
                } else {
                    // Before a fresh form is shown, any earlier form result is cleared from the
                    // controller.
                    recapController?.setFormResult(null)

                    val title = ScreenHelpers.getFragmentString(this, R.string.information)
                    val positiveText = ScreenHelpers.getFragmentString(this, R.string.validate)
                    val dialog = PhoneAndStoreDialog()
                    val args = Bundle()
                    // The same tag is used for show and for findFragmentByTag, which is what lets
                    // the restore branch above find the dialog.
                    args.putSerializable("DialogKey", "QuoteFormTag")
                    args.putBoolean("DestructiveModeKey", false)
                    args.putString("TitleKey", title)
                    args.putString("PositiveTextKey", positiveText)

                    dialog.arguments = args
                    val result = DialogResultListener()
                    dialog.setCallback(result)
                    // One listener object serves as both the form-result callback and the
                    // button-click handler.
                    dialog.resultCallback = result
                    dialog.show(childFragmentManager, "QuoteFormTag")
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layout = inflater.inflate(R.layout.fragment_recap, container, false)

        // Project recaps keep the inflated width; other keys go full width when the menu is at the
        // bottom, otherwise they use the fixed recap width dimension.
        if (targetedController!! !== Controller.ControllerKey.RECAP_PROJECT) {
            layout.layoutParams.width =
                if (isConfiguratorMenuBottom)
                    ViewGroup.LayoutParams.MATCH_PARENT
                else
                    resources.getDimensionPixelOffset(R.dimen.visualization_recap_width)
        }

        // The view must be bound before runWithViewContent, because the block below runs against
        // the holder built from it.
        bindViewContainer(layout, savedInstanceState)
        runWithViewContent {
            val holder: ViewHolder = this
            // Project recaps show no title and stay collapsed; other keys show the selection
            // title, expanded only when the menu is at the bottom.
            if (getControllerType(this@ToolRecap) === Controller.ControllerKey.RECAP_PROJECT) {
                holder.titleController.setTitle(null, false)
                holder.titleController.setExpanded(false, false)
            } else {
                holder.titleController.setTitle(ScreenHelpers.getScreenString(holder, R.string.selection), false)
                holder.titleController.setExpanded(holder.menuAtBottom, false)
            }
            // Counts the actions posted for the key and later becomes the buttons container's
            // weightSum, so each button takes an equal share. Example: RECAP_SEND with a main
            // sender, no secondary sender and LINK style gives 2, so the weightSum is 2.0.
            var numberOfButtons: Int
            // Keys other than the four listed throw IllegalArgumentException, so a new key must be
            // added here before use.
            when (targetedController!!) {
                Controller.ControllerKey.RECAP_PROJECT, Controller.ControllerKey.RECAP_ONLY -> numberOfButtons = 0
                Controller.ControllerKey.RECAP_CART -> {
                    numberOfButtons = 2
                    postAction(this@ToolRecap, ToolRecap.RecapAction.ADD_TO_CART)
                    postAction(this@ToolRecap, ToolRecap.RecapAction.OPEN_CART)
                }
                Controller.ControllerKey.RECAP_SEND -> {
                    numberOfButtons = 0
                    DirectSenderConfig.mainSender(holder.context)?.let {
                        numberOfButtons++
                        postAction(this@ToolRecap, ToolRecap.RecapAction.DIRECT_SEND_MAIN)
                    }
                    DirectSenderConfig.secondarySender(holder.context)?.let {
                        numberOfButtons++
                        postAction(this@ToolRecap, ToolRecap.RecapAction.DIRECT_SEND_SECONDARY)
                    }
                    // The sender style is read once from resources, then kept.
                    var style = DirectSenderConfig.style
                    if (style == null) {
                        val value = TypedValue()
                        holder.context.resources.getValue(R.id.direct_sender_style_value, value, true)
                        // An unrecognised resource id falls back to DISABLED, as does the explicit
                        // disabled id.
                        style = when (value.resourceId) {
                            R.id.direct_sender_style_disabled -> DirectSenderConfig.DirectSenderMode.DISABLED
                            R.id.direct_sender_style_enabled -> DirectSenderConfig.DirectSenderMode.ENABLED
                            R.id.direct_sender_style_link -> DirectSenderConfig.DirectSenderMode.LINK
                            else -> DirectSenderConfig.DirectSenderMode.DISABLED
                        }
                    }
                    // Storing the style here means later views take it directly from
                    // DirectSenderConfig and skip the resource lookup.
                    DirectSenderConfig.style = style
                    if (style == DirectSenderConfig.DirectSenderMode.LINK) {
                        numberOfButtons++
                        postAction(this@ToolRecap, ToolRecap.RecapAction.OPEN_LINK)
                    }
                }
                else -> throw IllegalArgumentException("Unsuported controller : " + targetedController!!.name)
            }

            // Must be set before animateRecap runs, since that method reads it for the divider
            // animation.
            hasVisibleButtons = numberOfButtons > 0
            holder.buttonsContainer.value.weightSum = numberOfButtons.toFloat()

            holder.backToListButton.value.setOnClickListener { recapController?.goBack() }

            // The background is dark when the menu is at the bottom and transparent otherwise.
            layout.setBackgroundColor(
                ViewUtils.getColor(
                    holder.context,
                    (if (holder.menuAtBottom) R.color.background_darker else R.color.background_transparent)
                )
            )
            // Both run once the content is bound, so the first display already matches the
            // controller's state and prices.
            animateRecap()
            refreshPrices()
        }

        return layout
    }

    override fun onDetach() {
        // Callbacks are removed while the controller reference is still held; after this, the
        // controller no longer calls into the fragment.
        recapController!!.removeCallbacks(this)

        recapController = null
        senderController = null

        super.onDetach()
    }

    /**
     * Back is consumed only when the controller state shows a back button; in that case the
     * controller goes back. It returns false when detached or when no back button is shown,
     * leaving back handling to the caller.
     */
    override fun onBackPressed(): Boolean {
        if (recapController != null) {
            val state = recapController!!.state()
            if (state.displayBackButton()) {
                recapController!!.goBack()
                return true
            }
        }

        return false
    }

    /**
     * Hiding does nothing; becoming displayed again re-posts the button enabling.
     */
    override fun onDisplayChanged(displayed: Boolean) {
        runWithViewContent {
            if (displayed) {
                postStateUpdate(this@ToolRecap)
            }
        }
    }

    override fun refreshRecap() {
        animateRecap()
    }

    private fun animateRecap() {
        runWithViewContent {
            val holder: ViewHolder = this
            // Read before any transaction below, so it decides whether a child fragment is added
            // or replaced.
            val isEmpty = isRecapContainerEmpty(this@ToolRecap)
            val state = recapController!!.state()
            postStateUpdate(this@ToolRecap)
            // Dividers fade out only when there is neither a back button nor any action button.
            // Example: RECAP_ONLY (0 buttons) in a state without a back button gives ALPHA_OUT for
            // both dividers.
            val dividerAnimation =
                if (!state.displayBackButton() && !hasVisibleButtons) AnimationType.ALPHA_OUT else AnimationType.ALPHA_IN
            val aboveAnimator = ViewAnimator(holder.aboveButtonsDivider.value, dividerAnimation, null)
            // Only the dividers are set to hide at the end of the animation; the other animators
            // here leave hideOnEnd unset.
            aboveAnimator.hideOnEnd = true
            aboveAnimator.start()
            val belowAnimator = ViewAnimator(holder.belowButtonsDivider.value, dividerAnimation, null)
            belowAnimator.hideOnEnd = true
            belowAnimator.start()
            // The back button and the buttons container are opposite each other: whichever one the
            // back-button state selects fades in, and the other fades out.
            ViewAnimator(
                holder.backToListButton.value,
                if (state.displayBackButton()) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT,
                null
            ).start()
            ViewAnimator(
                holder.buttonsContainer.value,
                if (state.displayBackButton()) AnimationType.ALPHA_OUT else AnimationType.ALPHA_IN,
                null
            ).start()
            // With content, the empty view fades out and the container gets a new list or detail
            // fragment each time, even when the same kind is already shown.
            if (state.hasContent()) {
                ViewAnimator(holder.emptyView.value, AnimationType.ALPHA_OUT, null).start()
                if (state.displayList()) {
                    commitChildTransaction { transaction ->
                        if (isEmpty) {
                            transaction.add(R.id.fragment_recap_container, ToolRecapList.newInstance(targetedController!!))
                        } else {
                            transaction.replace(R.id.fragment_recap_container, ToolRecapList.newInstance(targetedController!!))
                        }
                    }
                } else {
                    commitChildTransaction { transaction ->
                        if (isEmpty) {
                            transaction.add(R.id.fragment_recap_container, ToolRecapDetail.newInstance(targetedController!!))
                        } else {
                            transaction.replace(R.id.fragment_recap_container, ToolRecapDetail.newInstance(targetedController!!))
                        }
                    }
                }
            } else {
                // Without content, any child in the container is removed and the empty view fades
                // in.
                val fragment = childFragmentManager.findFragmentById(R.id.fragment_recap_container)
                if (fragment != null) {
                    commitChildTransaction { transaction -> transaction.remove(fragment) }
                }
                ViewAnimator(holder.emptyView.value, AnimationType.ALPHA_IN, null).start()
            }
        }
    }

    override fun refreshPrices() {
        val recapState = recapController!!.state()
        var displayPrice = false
        // Each entry pairs a configuration (the key) with its selection flag (the value). This
        // loop only reads the key and stops at the first configuration that has furniture and
        // shows a price.
        val configurations = recapController!!.configurations()
        for ((configuration) in configurations) {
            if (configuration.hasFurniture() && configuration.displayPrice()) {
                displayPrice = true
                break
            }
        }
        // A val copy fixes the value for the deferred block below.
        val priceDisplay = displayPrice
        runWhenViewAvailable {
            val holder: ViewHolder = this
            holder.priceContainer.value.visibility =
                if (priceDisplay) View.VISIBLE else View.GONE
            if (priceDisplay) {
                val defaultTextValue = "-"
                var priceValue: String? = null
                var ecotaxPriceValue: String? = null
                // Three outcomes: a list with a selection sums the selected configurations, the
                // detail view uses the current configuration, and anything else leaves the price
                // null, so "-" is shown with no ecotax text.
                if (recapState.hasContent()) {
                    if (recapState.displayList()) {
                        if (recapController!!.hasSelection()) {
                            val selectedConfigurations = ArrayList<Configuration>()
                            for ((key, value) in recapController!!.configurations()) {
                                // Entries whose flag is true count as selected; a null key or flag
                                // would throw here.
                                val selected = value!!
                                if (selected) {
                                    selectedConfigurations.add(key!!)
                                }
                            }
                            // The pair's first element is the total text and the second is the
                            // ecotax text.
                            val result =
                                ConfigurationPrices.totalPriceAndEcotaxAsString(
                                    selectedConfigurations
                                )
                            priceValue = result.first
                            ecotaxPriceValue = result.second
                        }
                    } else {
                        val configuration: Configuration? = recapController!!.currentConfiguration()
                        // The detail view requires a current configuration; a null total falls
                        // back to "-" and a null ecotax to an empty string.
                        if (configuration!!.displayPrice()) {
                            priceValue = configuration.prices().totalAsString()
                            if (priceValue == null) {
                                priceValue = defaultTextValue
                            }
                            ecotaxPriceValue = configuration.prices().totalEcotaxAsString()
                            if (ecotaxPriceValue == null) {
                                ecotaxPriceValue = ""
                            }
                        }
                    }
                }
                holder.priceView.value.text = priceValue ?: defaultTextValue
                holder.ecotaxView.value.text = ecotaxPriceValue
                // The label is rewritten on every refresh, as well as once in
                // ViewHolder.onCreate2.
                holder.priceLabel.value.text = ScreenHelpers.asLabel(getString(R.string.total))
            }
        }
    }

    override fun onDataCleared() {}
    /**
     * Every refresh target is treated the same way: only the prices are recomputed.
     */
    override fun refresh(vararg refreshables: RefreshTarget) {
        refreshPrices()
    }

    override fun createViewHolder(root: View): ViewHolder {
        return ViewHolder(root)
    }

    /**
     * Cart recaps post ADD_TO_CART and OPEN_CART; send recaps post DIRECT_SEND_MAIN,
     * DIRECT_SEND_SECONDARY and OPEN_LINK, depending on which senders and which style are
     * configured.
     */
    enum class RecapAction {
        ADD_TO_CART, OPEN_CART,
        OPEN_LINK, DIRECT_SEND_MAIN, DIRECT_SEND_SECONDARY
    }

    /**
     * Each view is looked up only the first time its Lazy value is read, so a view that is never
     * used is never searched for.
     */
    class ViewHolder(root: View) : ScreenBase(root) {
        val titleView: Lazy<CatalogTitleView> = lazy { CatalogTitleView(findView(R.id.fragment_recap_title)) }
        val emptyView: Lazy<View> = lazy { findView(R.id.fragment_recap_empty) }
        val aboveButtonsDivider: Lazy<View> = lazy { findView(R.id.fragment_recap_bottom_above_buttons_divider) }
        val belowButtonsDivider: Lazy<View> = lazy { findView(R.id.fragment_recap_bottom_below_buttons_divider) }
        val priceView: Lazy<TextView> = lazy { findView(R.id.fragment_recap_price) as TextView }
        val priceLabel: Lazy<TextView> = lazy { findView(R.id.fragment_recap_price_label) as TextView }
        val ecotaxView: Lazy<TextView> = lazy { findView(R.id.fragment_recap_ecotax) as TextView }
        val priceContainer: Lazy<View> = lazy { findView(R.id.fragment_recap_price_container) }
        val backToListButton: Lazy<Button> = lazy { findView(R.id.fragment_recap_backtolist) as Button }
        val buttonsContainer: Lazy<LinearLayout> = lazy { findView(R.id.fragment_recap_buttons_cart) as LinearLayout }
        val firstButton: Lazy<TalrerelButton> = lazy { findView(R.id.fragment_recap_first_button) as TalrerelButton }
        val secondButton: Lazy<TalrerelButton> = lazy { findView(R.id.fragment_recap_second_button) as TalrerelButton }
        /**
         * Insertion-ordered map from action to button; it is emptied at each onStart2.
         */
        val buttonsByAction: MutableMap<RecapAction, Button> = LinkedHashMap()
        override fun onCreate2(savedInstanceState: Bundle?) {
            priceLabel.value.text = ScreenHelpers.asLabel(resources.getString(R.string.total))

            titleController.onCreate2(savedInstanceState)
        }

        override fun onStart2() {
            buttonsByAction.clear()

            // Makes sure the title view is created.
            titleController
        }

        val secondButtonView: TalrerelButton get() = secondButton.value

        val titleController: CatalogTitleView get() = titleView.value
    }

    /**
     * Handed to the quote dialog both as the form callback and as the click handler.
     */
    inner class DialogResultListener : FormCallback, (DialogInterface, Int) -> Unit {
        override fun onFormResult(processManagerKey: Any, results: SenderFormResult) {
            recapController?.setFormResult(results)
        }

        override fun invoke(dialog: DialogInterface, which: Int) {
            // Only the negative button is handled; every other button value does nothing.
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                CatalogTitleView.NoToolboxAction()
            }
        }
    }

    companion object {
        @JvmStatic
        fun postAction(fragment: ToolRecap, action: RecapAction) {
            // Wraps the action in a RecapButtonSetup and hands it to runWithViewContent, so the
            // button setup is deferred until the content is bound.
            fragment.runWithViewContent(RecapButtonSetup(fragment, action))
        }

        @JvmStatic
        fun isRecapContainerEmpty(fragment: ToolRecap): Boolean {
            // True when the recap container holds no child fragment; animateRecap uses it to
            // choose between add and replace.
            return fragment.childFragmentManager.findFragmentById(R.id.fragment_recap_container) == null
        }

        @JvmStatic
        fun postStateUpdate(fragment: ToolRecap) {
            fragment.runWithViewContent(RecapButtonsEnabler(fragment))
        }

        @JvmStatic
        fun getControllerType(recap: ToolRecap): Controller.ControllerKey {
            // Throws when the fragment was opened without a controller key.
            return recap.targetedController!!
        }

        @JvmStatic
        fun newInstance(targetedController: Controller.ControllerKey): ToolRecap {
            val retu = ToolRecap()
            val arguments = Bundle()
            BaseFragment.putOpeningArgs(arguments, BaseFragment.OpeningMode.NORMAL, targetedController)
            retu.arguments = arguments
            return retu
        }
    }
}
