/*
 * A recap row is either a configuration item or the empty-basket placeholder. Rows sort by
 * position alone, so two rows at one position compare equal; position defaults to 0.
 */
package app.main.client.android.models

import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem

/** A row of a recap list: a row of a configuration ([configurationItem]), or the empty basket. */
class RecapContent(val type: Type, val configurationItem: ConfigurationViewItem?, private val position: Int = 0) : Comparable<RecapContent> {
    enum class Type { CART_ITEM, EMPTY_BASKET }

    override fun compareTo(other: RecapContent): Int = position.compareTo(other.position)
}
