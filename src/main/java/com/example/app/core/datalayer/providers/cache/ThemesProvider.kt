package com.example.app.core.datalayer.providers.cache

/** Reads the themes of the local cache. */
interface ThemesProvider
