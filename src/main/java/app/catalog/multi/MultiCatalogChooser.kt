/*
 * Screen holding a title bar, a row of tab buttons and a catalog container, arranged in a
 * RelativeLayout according to a boolean resource. onCreate2 fills buttonMap with one button per
 * CatalogTab, sets the layout rules and only then creates the title bar. onStart2 just forwards
 * the start to the title bar. Every view property is lazy, so the view is looked up on first
 * access and then reused.
 */
package app.catalog.multi

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogTab
import app.ui.showcase.ScreenBase
import app.ui.visualization.callbacks.CatalogTitleView

class MultiCatalogChooser(root: View) : ScreenBase(root) {
    /**
     * Holds three entries after onCreate2: BOOKMARKS, CATALOG and COLLECTION. It is empty before
     * that call.
     */
    val buttonMap = HashMap<CatalogTab, TalrerelButton>()

    val topBar: CatalogTitleView by lazy {
        CatalogTitleView(
            findView(R.id.fragment_catalog_top_bar)
        )
    }
    val containerView: View by lazy(ContainerLookup(1, this))
    val buttonsContainerView: View by lazy(ContainerLookup(0, this))
    val buttonsLayout: LinearLayout by lazy {
        findView<LinearLayout>(
            R.id.multi_catalog_buttons
        )
    }

    override fun onCreate2(savedInstanceState: Bundle?) {
        buttonMap[CatalogTab.BOOKMARKS] =
            findView(R.id.multi_catalog_bookmarks_button)
        val mainButton = findView<TalrerelButton>(R.id.multi_catalog_main_button).apply {
            text = ScreenHelpers.getString(context, R.string.catalog)
        }
        buttonMap[CatalogTab.CATALOG] = mainButton
        buttonMap[CatalogTab.COLLECTION] =
            findView(R.id.multi_catalog_collection_button)
        // With the flag set, the order from top to bottom is title bar, buttons, catalog.
        // Otherwise the order is title bar, catalog, buttons, and the buttons are pinned to the
        // bottom. The casts assume each view sits directly in a RelativeLayout.
        if (resources.getBoolean(R.bool.enable_configurator_catalog_top_navigation)) {
            (topBar.root.layoutParams as RelativeLayout.LayoutParams).run { addRule(RelativeLayout.ALIGN_PARENT_TOP) }
            (buttonsContainerView.layoutParams as RelativeLayout.LayoutParams).run { addRule(RelativeLayout.BELOW, topBar.root.id) }

            (containerView.layoutParams as RelativeLayout.LayoutParams).run {
                addRule(RelativeLayout.BELOW, buttonsContainerView.id)
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
        } else {
            (topBar.root.layoutParams as RelativeLayout.LayoutParams).run { addRule(RelativeLayout.ALIGN_PARENT_TOP) }

            (containerView.layoutParams as RelativeLayout.LayoutParams).run {
                addRule(RelativeLayout.BELOW, topBar.root.id)
                addRule(RelativeLayout.ABOVE, buttonsContainerView.id)
            }

            (buttonsContainerView.layoutParams as RelativeLayout.LayoutParams).run { addRule(RelativeLayout.ALIGN_PARENT_BOTTOM) }
        }

        // Runs after the layout rules are in place, and leaves the title bar expanded.
        topBar.onCreate2(savedInstanceState)
        topBar.setExpanded(true, false)
    }

    override fun onStart2() {
        topBar.onStart2()
    }
}
