package app.catalog.multi

import android.view.View
import com.talrerel.osmose.android.poldem.noeme.R

/**
 * Finds a container view of [owner]: 0 for the buttons container, 1 for the catalog container.
 */
class ContainerLookup(
    val index: Int,
    val owner: MultiCatalogChooser,
) : () -> View {
    /**
     * Index 0 gives the buttons container, 1 the catalog container; any other index throws.
     */
    override fun invoke(): View {
        return if (index == 0)
            owner.findView<View>(R.id.multi_catalog_buttons_container)
        else if (index == 1)
            owner.findView<View>(R.id.multi_catalog_container)
        else
            throw NullPointerException()
    }
}
