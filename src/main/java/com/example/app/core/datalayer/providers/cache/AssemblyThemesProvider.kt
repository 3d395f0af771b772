package com.example.app.core.datalayer.providers.cache

import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig

/** Reads the assemblyThemes of the local cache. */
interface AssemblyThemesProvider {
    /** How the accessories of the assembly theme [id] are set up. */
    fun accessoryConfig(id: Long): AccessoryConfig
}
