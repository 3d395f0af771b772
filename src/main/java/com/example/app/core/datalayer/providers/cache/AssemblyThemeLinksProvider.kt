package com.example.app.core.datalayer.providers.cache

/** Reads the assemblyThemeLinks of the local cache. */
interface AssemblyThemeLinksProvider
