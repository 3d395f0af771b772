package com.example.app.core.datalayer.providers.cache.target.overrides

/** Reads the zoneOverrides of the local cache. */
interface ZoneOverridesProvider
