/*
 * Click listener bound to one catalog tab. A click makes that tab current on the owner's tabs
 * controller, and does nothing while that controller is null.
 */
package app.catalog.multi

import android.view.View
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogTab
import com.talrerel.osmose.android.activities.fragments.catalog.MultiCatalogFragment

internal class CatalogTabClickListener(
    private val owner: MultiCatalogFragment,
    private val tab: CatalogTab
) : View.OnClickListener {
    override fun onClick(view: View?) {
        owner.tabsController?.let { tabController ->
            tabController.currentTab = tab
        }
    }
}
