package com.example.app.core.datalayer.providers.cache

/** Reads the ecolixOptions of the local cache. */
interface EcolixOptionsProvider
