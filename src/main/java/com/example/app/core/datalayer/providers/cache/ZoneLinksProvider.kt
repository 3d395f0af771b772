package com.example.app.core.datalayer.providers.cache

/** Reads the zoneLinks of the local cache. */
interface ZoneLinksProvider
