package com.example.app.core.datalayer.providers.cache.target.overrides

/** Reads the locationOverrides of the local cache. */
interface LocationOverridesProvider
