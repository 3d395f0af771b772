package com.talrerel.osmose.core.model.objects.runtime.views.configuration

/** The shade categories that the user chooses among for a configuration. */
class ConfigurationViewCategoryChooser(val configurationId: Long, val categoryIds: List<Long>) : java.io.Serializable
