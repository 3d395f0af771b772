package com.example.app.core.datalayer.providers.cache

/** Reads the dynamicFieldLink of the local cache. */
interface DynamicFieldLinksProvider
