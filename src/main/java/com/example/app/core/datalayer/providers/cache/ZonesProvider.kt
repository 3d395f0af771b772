package com.example.app.core.datalayer.providers.cache

/** Reads the zones of the local cache. */
interface ZonesProvider
