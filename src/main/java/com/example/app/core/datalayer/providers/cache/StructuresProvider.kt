package com.example.app.core.datalayer.providers.cache

/** Reads the structures of the local cache. */
interface StructuresProvider
