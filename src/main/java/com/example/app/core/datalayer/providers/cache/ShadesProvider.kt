package com.example.app.core.datalayer.providers.cache

/** Reads the shades of the local cache. */
interface ShadesProvider
