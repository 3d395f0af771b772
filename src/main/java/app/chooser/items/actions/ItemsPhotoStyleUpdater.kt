/*
 * Completes an items update with the chooser's view holder. It may append a header, chooses the
 * adapter's photo style and then replaces the adapter's items with the parent's list.
 */
package app.chooser.items.actions

import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base.ChooserViewHolder
import app.core.model.PhotoStyle

class ItemsPhotoStyleUpdater(
    val parent: ItemsUpdate,
) : (ChooserViewHolder) -> Unit {
    override fun invoke(viewHolder: ChooserViewHolder) {
        val safeLayout = parent.owner.itemsAdapter
        val safeTemplateContext = parent.owner.templateContext
        // Without an adapter or a template context, the whole update is skipped, including the
        // item replacement.
        if (safeLayout == null || safeTemplateContext == null) return
        if (parent.owner.headerEnabled.value && parent.items.isNotEmpty()) {
            parent.items.add(
                safeLayout.Item(
                    true,
                    parent.owner.headerSize.value,
                    parent.owner.isCompactHeader(),
                )
            )
        }

        val configuration = safeTemplateContext.current().configuration!!
        // With shade nodes, the first node's category style is used, then the configuration's
        // shade style, then FIT_CENTER. Without shade nodes, the owner derives the style from the
        // furniture catalog configuration.
        val photoStyle =
            if (parent.shadeNodes.isNotEmpty()) {
                parent.shadeNodes.values.first().category
                    ?.photoStyle(true)
                    ?: configuration.catalog()?.shadesPhotoStyle()
                    ?: PhotoStyle.FIT_CENTER
            } else {
                parent.owner.catalogPhotoStyle(configuration.furniture().catalog())
            }

        safeLayout.photoStyle = photoStyle
        safeLayout.updateItems(parent.items)
    }
}
