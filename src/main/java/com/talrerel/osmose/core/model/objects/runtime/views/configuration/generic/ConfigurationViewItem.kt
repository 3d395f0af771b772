package com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic

/** A row of a configuration's recap: the furniture, a header, or a part. */
abstract class ConfigurationViewItem(val type: ConfigurationViewType) : java.io.Serializable {
    /** Where the row shows: in the 3D screen's recap or in the cart. */
    enum class Usage { RECAP, CART }
}
