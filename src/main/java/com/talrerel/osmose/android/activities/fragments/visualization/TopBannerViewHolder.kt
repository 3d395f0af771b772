/*
 * Wraps the banner's views, each found once by id when the holder is built, and keeps the flags
 * that callers read and write between updates. Callers set priceType and then call
 * updatePriceLabels and updatePriceIcon, which both branch on it. transitionVisibility compares a
 * visibility flag the caller passes in with the new value, starts a fade or bounds transition only
 * when they differ, and then hands the new value back through its callback. setVisible fades the
 * whole root in or out through ViewAnimator.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionManager
import app.project.ui.AnimationSpeed
import app.project.ui.AnimationType
import app.project.ui.ViewAnimator
import com.talrerel.osmose.android.poldem.noeme.R

/**
 * The configurator's top banner (`layout/visualization_top_banner`): the title, the price with its
 * label, and the recap list that the expand button opens. The banner's callbacks call it
 * `PriceHost` and `ExpandableHeader`.
 */
class TopBannerViewHolder(val root: View) {

    /**
     * Only INDICATIVE_PRICE_VARIANTS changes the label and the icon; INDICATIVE_PRICE_SIMPLE and
     * null both give the plain indicative label with no mark.
     */
    enum class PriceType { INDICATIVE_PRICE_VARIANTS, INDICATIVE_PRICE_SIMPLE }

    /** Whether the banner has its recap list (R.bool.enable_configurator_top_recap_banner). */
    val recapEnabled: Boolean = root.resources.getBoolean(R.bool.enable_configurator_top_recap_banner)

    var priceType: PriceType? = null
    /**
     * Nothing in this class writes these flags. A caller that passes one as wasVisible must store
     * the new value, for instance from transitionVisibility's update callback, or the next call
     * compares against a stale state.
     */
    var expanded = false
    var priceVisible = false
    var titleVisible = false

    private val title: TextView = root.findViewById(R.id.visualization_top_bar_title)
    private val titleContainer: View = root.findViewById(R.id.visualization_top_bar_title_container)
    private val priceContainer: View = root.findViewById(R.id.visualization_top_bar_price_container)
    private val priceLabel: TextView = root.findViewById(R.id.visualization_top_bar_price_label)
    private val expandButton: ImageView = root.findViewById(R.id.visualization_top_bar_expand)
    val price: TextView = root.findViewById(R.id.visualization_top_bar_price)
    val recapContainer: View = root.findViewById(R.id.visualization_top_bar_recap_container)
    val recapList: RecyclerView = root.findViewById(R.id.visualization_top_bar_recap_list)

    /** How a changed title or price comes in. */
    val transition: Transition = Fade()
    val fadeTransition: Transition = Fade()
    val expandTransition: Transition = ChangeBounds()
    val collapseTransition: Transition = ChangeBounds()

    /** Shows or hides the whole banner, faded when [mode] animates. */
    fun setVisible(visible: Boolean, mode: AnimationSpeed) {
        // Returns early when the root already matches, so a repeated call starts no second fade.
        // An INVISIBLE root counts as hidden here.
        if (visible == (root.visibility == View.VISIBLE)) return
        ViewAnimator(root, if (visible) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT, null).apply {
            speed = mode
            hideOnEnd = !visible
        }.start()
    }

    fun updatePriceLabels() = priceLabel.setText(
        if (priceType == PriceType.INDICATIVE_PRICE_VARIANTS) R.string.indicative_price_variants else R.string.indicative_price
    )

    /** A price of variants carries a mark before its label. */
    fun updatePriceIcon() = priceLabel.setCompoundDrawablesWithIntrinsicBounds(
        if (priceType == PriceType.INDICATIVE_PRICE_VARIANTS) R.drawable.ic_action_add else 0, 0, 0, 0
    )

    /**
     * Shows [view] when [visible] (through [show]) or hides it (through [hide]) when that changes
     * from [wasVisible], then hands [visible] to [update].
     */
    fun transitionVisibility(wasVisible: Boolean, visible: Boolean, view: View, show: Transition, hide: Transition, update: ((Boolean) -> Unit)?) {
        if (wasVisible != visible) {
            // The transition starts on the parent before the visibility changes, so it captures
            // both the old and the new layout. The view must have a ViewGroup parent, or the cast
            // throws.
            TransitionManager.beginDelayedTransition(view.parent as ViewGroup, if (visible) show else hide)
            view.visibility = if (visible) View.VISIBLE else View.GONE
        }
        // Runs even when nothing changed, so the caller's stored flag is refreshed either way.
        update?.invoke(visible)
    }

    fun recapView(): View = recapContainer
    /**
     * expandButton() and getArrowButton() return the same view.
     */
    fun expandButton(): ImageView = expandButton
    fun priceContainer(): View = priceContainer
    fun titleContainer(): View = titleContainer
    fun getTitle(): TextView = title
    fun getArrowButton(): ImageView = expandButton
}
