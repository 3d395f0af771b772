/*
 * Presents one shade or accessory of a configuration as a recap row, with its type saying which.
 * The row shows the part's name, reference and photo. Quantity, unit details, description and
 * price always answer false, empty text or null.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.configuration

import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.osmose.core.model.objects.server.BasePart

/** A shade or accessory row of a configuration's recap. */
class ConfigurationViewPart(type: ConfigurationViewType, private val part: BasePart) : ConfigurationViewItem(type) {
    /**
     * The usage is not read: the recap and the cart get the same name.
     */
    fun name(usage: Usage): String = part.name()

    fun hasQuantity(): Boolean = false

    fun quantity(usage: Usage): String = ""

    /**
     * An empty reference, which the part gives when its data has none, counts as absent.
     */
    fun hasReference(): Boolean = part.reference().isNotEmpty()

    fun reference(usage: Usage): String = part.reference()

    fun hasUnitDetails(): Boolean = false

    fun unitDetails(usage: Usage): String = ""

    fun hasDescription(): Boolean = false

    fun description(usage: Usage): String = ""

    /** A part is priced with its furniture: its row shows no price of its own. */
    fun displayPartPrice(): Boolean = false

    fun price(usage: Usage): String? = null

    fun hasPhoto(): Boolean = photo() != null

    /**
     * Unlike the furniture row, this returns the Photo itself, not its url.
     */
    fun photo(): Photo? = part.photo()
}
