package com.example.app.core.datalayer.providers.cache

import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig

/** Reads the themes of the local cache. */
interface ThemesProvider {
    /** How the shades of the dressing theme [id] are set up. */
    fun shadeConfig(id: Long): ShadeConfig
}
