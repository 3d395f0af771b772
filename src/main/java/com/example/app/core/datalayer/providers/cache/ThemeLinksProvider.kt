package com.example.app.core.datalayer.providers.cache

/** Reads the themeLinks of the local cache. */
interface ThemeLinksProvider
