package com.example.app.core.datalayer.providers.cache

/** Reads the productSheetField of the local cache. */
interface ProductSheetFieldsProvider
