/*
 * Decides whether a back press is consumed by the catalog fragment. A visible search whose
 * furniture search is activated is hidden first and the press counts as handled. Otherwise the
 * state's item loader is asked whether it can step back.
 */
package app.catalog.multi

import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragment.BottomButtonsHolder
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch

internal class BackNavigationHandler(
    private val fragment: CatalogFragment
) : (BottomButtonsHolder, () -> Boolean) -> Boolean {
    override operator fun invoke(holder: BottomButtonsHolder, unused: () -> Boolean): Boolean {
        if (holder.search.isVisible &&
            (fragment.controller!!.state().search()!! as FurnitureSearch).isActivated
        ) {
            fragment.setSearchVisible(false)
            return true
        }
        // With no item loader there is nothing to step back through, so the press is not consumed.
        return fragment.controller!!.state().itemLoader?.let { itemLoader ->
            itemLoader.canGoBack()
        } ?: false
    }
}
