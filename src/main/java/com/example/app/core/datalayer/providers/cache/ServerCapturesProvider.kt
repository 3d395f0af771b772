package com.example.app.core.datalayer.providers.cache

/** Reads the serverCaptures of the local cache. */
interface ServerCapturesProvider
