package com.example.app.core.datalayer.providers.cache

/** Reads the collections of the local cache. */
interface CollectionsProvider
