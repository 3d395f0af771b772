package com.example.app.core.datalayer.providers.cache

/** Reads the assemblyThemes of the local cache. */
interface AssemblyThemesProvider
