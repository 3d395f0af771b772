package com.example.app.core.datalayer.providers.cache

/** Reads the assemblyLocations of the local cache. */
interface AssemblyLocationsProvider
