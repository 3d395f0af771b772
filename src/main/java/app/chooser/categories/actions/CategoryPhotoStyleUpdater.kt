/*
 * Completes a category update with the chooser's view holder. It may append a header, picks the
 * adapter's photo style and then replaces the adapter's items with the parent's list.
 */
package app.chooser.categories.actions

import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base.ChooserViewHolder
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.categories.ChooserCategories_Base
import app.core.model.PhotoStyle

class CategoryPhotoStyleUpdater(
    val parent: ApplyCategoriesUpdate,
) : (ChooserViewHolder) -> Unit {
    override fun invoke(viewHolder: ChooserViewHolder) {
        // Adds a header only when the header is enabled and at least one item exists, so an empty
        // list stays empty. The header goes at the end of the parent's list, which this step
        // mutates.
        if (
            ChooserCategories_Base.isHeaderEnabled(parent.owner) &&
            parent.items.isNotEmpty()
        ) {
            parent.items.add(
                parent.owner.categoriesAdapter!!.Item(
                    true,
                    parent.owner.headerSize.value,
                    viewHolder.compactHeader
                )
            )
        }
        if (parent.shadeNodes.isNotEmpty()) {
            val adapter = parent.owner.categoriesAdapter!!
            val shadeNode = parent.shadeNodes.values.first()
            val configuration = parent.owner.templateContext!!.current().configuration!!
            // The style falls back from the first shade node's category, to the configuration's
            // shade-category style, to FIT_CENTER. With no shade nodes, the adapter keeps its
            // current style.
            adapter.photoStyle = shadeNode.category
                ?.photoStyle(false)
                ?: configuration
                    .catalog()
                    ?.shadeCategoriesPhotoStyle()
                ?: PhotoStyle.FIT_CENTER
        }
        parent.owner.categoriesAdapter!!.updateItems(parent.items)
    }
}
