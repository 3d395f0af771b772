/*
 * Makes the header row, typed AccessoriesHeader, above a configuration's accessories. It shows a
 * fixed title and never a price.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.configuration

import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType

/** The header over a configuration's accessories. */
class ConfigurationViewAccessoryHeader(private val title: String) : ConfigurationViewItem(ConfigurationViewType.AccessoriesHeader) {
    /**
     * The usage is not read: the recap and the cart get the same title.
     */
    fun title(usage: Usage): String = title

    /** Its parts' total: they are priced with their furniture, so none shows. */
    fun totalPrice(usage: Usage = Usage.RECAP): String? = null
}
