package com.example.app.core.datalayer.providers.cache

/** Reads the predefinedProject of the local cache. */
interface PredefinedProjectProvider
