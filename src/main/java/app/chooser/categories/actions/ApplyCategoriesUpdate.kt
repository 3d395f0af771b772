/*
 * Passes a CategoryPhotoStyleUpdater to the owner's runWithViewContent. The owner supplies the
 * view holder, and the updater reads shadeNodes and items back from this object.
 */
package app.chooser.categories.actions

import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.categories.ChooserCategories_Base
import com.talrerel.osmose.core.catalog.shades.tree.ShadeTree

/**
 * Pushes the computed category items to the categories adapter.
 */
class ApplyCategoriesUpdate(
    val owner: ChooserCategories_Base,
    val shadeNodes: Map<*, ShadeTree.Node>,
    val items: ArrayList<Any>,
) : () -> Unit {
    override fun invoke() {
        owner.runWithViewContent(CategoryPhotoStyleUpdater(this))
    }
}
