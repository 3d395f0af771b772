package com.talrerel.osmose.core.model.objects.runtime.views.configuration

import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType

/** The header over a configuration's shades. */
class ConfigurationViewShadeHeader(private val title: String) : ConfigurationViewItem(ConfigurationViewType.Header) {
    fun title(usage: Usage): String = title
}
