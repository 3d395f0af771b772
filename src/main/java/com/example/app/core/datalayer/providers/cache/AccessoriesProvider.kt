package com.example.app.core.datalayer.providers.cache

/** Reads the accessories of the local cache. */
interface AccessoriesProvider
