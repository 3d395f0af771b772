/*
 * Carries shade nodes and items to an ItemsPhotoStyleUpdater. The updater runs through the owner's
 * runWithViewContent and reads both values back from this object.
 */
package app.chooser.items.actions

import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.leaf.ChooserItems_Base
import com.talrerel.osmose.core.catalog.shades.tree.ShadeTree

/**
 * Pushes the computed items to the items adapter.
 */
class ItemsUpdate(
    val owner: ChooserItems_Base,
    val shadeNodes: Map<*, ShadeTree.Node>,
    val items: MutableList<Any>,
) : () -> Unit {
    override fun invoke() {
        owner.runWithViewContent(ItemsPhotoStyleUpdater(this))
    }
}
