package com.example.app.core.datalayer.providers.cache

/** Reads the versions of the photos or videos of the local cache. */
interface VersionedMediaProvider
