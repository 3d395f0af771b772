package com.example.app.core.datalayer.providers.cache

/** Reads the options of the local cache. */
interface OptionsProvider
