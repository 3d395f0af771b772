/*
 * Refreshes the catalog fragment's bottom buttons from the button flags in the controller state.
 * Back, search and see-all are each enabled or disabled in turn, and only the enabled ones are
 * configured further. Back gets an icon and, in landscape only, a label taken from the loader's
 * current item. Search and see-all get click listeners that carry this updater, and search is
 * recolored by its activated flag. Each call rereads the state through fragment.controller, which
 * must be non-null.
 */
package app.catalog.multi

import androidx.appcompat.content.res.AppCompatResources
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController
import com.talrerel.osmose.android.utils.catalogTitle
import com.talrerel.osmose.android.utils.categoryTitle
import app.project.ui.showcase.ShowcaseButton
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragment.BottomButtonsHolder
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.util.views.TalrerelButton

internal class CatalogToolbarUpdater(
    internal val fragment: CatalogFragment,
    private val item: CatalogItem?
) : (BottomButtonsHolder) -> Unit {
    override operator fun invoke(holder: BottomButtonsHolder) {
        val isBackEnabled =
            fragment.controller!!.state().buttons.isEnabled(CatalogController.ButtonType.BACK)
        holder.setButtonEnabled(CatalogFragment.BottomButton.BACK, isBackEnabled)
        if (isBackEnabled) {
            // The label follows the loader's current item; a missing loader is treated the same as
            // a missing item.
            val item = fragment.controller!!.state().itemLoader?.currentItem()
            val button = holder.getButtonView(CatalogFragment.BottomButton.BACK) as TalrerelButton
            val isLandscape = holder.isLandscape
            // A null item shows a close icon and, in landscape, the close label instead of a back
            // arrow.
            if (item == null) {
                button.setDrawable(R.drawable.ic_action_close, 0, 0, 0)
                if (isLandscape) button.text =
                    fragment.getString(R.string.close)
            } else {
                button.setDrawable(R.drawable.ic_action_arrow_left, 0, 0, 0)
                if (isLandscape) {
                    // Items in the two catalog-list sections get the generic catalogs label.
                    // Otherwise the category title is preferred over the catalog title, so catalog
                    // must be non-null whenever category is null.
                    if (item.section == CatalogItem.Section.MAIN_CATEGORIES ||
                        item.section == CatalogItem.Section.CATALOGS
                    ) {
                        button.text =
                            fragment.getString(R.string.catalogs)
                    } else if (item.category != null) button.text =
                        categoryTitle(holder.context, item.category!!)
                    else button.text =
                        catalogTitle(holder.context, item.catalog!!)
                }
            }
            // In portrait, the back button stays icon-only because any text set above is cleared.
            if (!isLandscape) button.text = null
        }

        val isSearchEnabled =
            fragment.controller!!.state().buttons.isEnabled(CatalogController.ButtonType.SEARCH)
        holder.setButtonEnabled(CatalogFragment.BottomButton.SEARCH, isSearchEnabled)
        if (isSearchEnabled) {
            // The listener is reassigned on every call. Search passes 0 and see-all passes 1 to
            // ButtonClickListener, each together with this updater.
            holder.getButtonView(CatalogFragment.BottomButton.SEARCH)
                .setOnClickListener(ButtonClickListener(0, this))
            val searchButton = holder.buttons.viewOf(CatalogFragment.BottomButton.SEARCH)
                    as ShowcaseButton
            // An activated search uses the neutral themable colors for the background, the top and
            // the icon; otherwise it uses the opaque button colors. Both branches set all three
            // tints, so each call fully overwrites the previous look.
            if (fragment.controller!!.state().buttons.isActivated(CatalogController.ButtonType.SEARCH)) {
                searchButton.backgroundTint = AppCompatResources.getColorStateList(
                    holder.context,
                    R.color.buttons_themable_neutral_background
                )
                searchButton.topColor = AppCompatResources.getColorStateList(
                    holder.context,
                    R.color.button_themable_neutral_top_color
                )
                searchButton.drawableTint = AppCompatResources.getColorStateList(
                    holder.context,
                    R.color.button_themable_neutral_top_color
                )
            } else {
                searchButton.backgroundTint = AppCompatResources.getColorStateList(
                    holder.context,
                    R.color.buttons_background_opaque
                )
                searchButton.topColor = AppCompatResources.getColorStateList(
                    holder.context,
                    R.color.buttons_background_opaque_top_color
                )
                searchButton.drawableTint = AppCompatResources.getColorStateList(
                    holder.context,
                    R.color.buttons_background_opaque_top_color
                )
            }
        }

        val isSeeAllEnabled =
            fragment.controller!!.state().buttons.isEnabled(CatalogController.ButtonType.SEE_ALL)
        holder.setButtonEnabled(CatalogFragment.BottomButton.SEE_ALL, isSeeAllEnabled)
        // A disabled see-all button keeps whatever listener it already had; only an enabled one is
        // rebound.
        if (isSeeAllEnabled) {
            holder.getButtonView(CatalogFragment.BottomButton.SEE_ALL)
                .setOnClickListener(ButtonClickListener(1, this))
        }
    }
}
