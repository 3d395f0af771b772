package com.example.app.core.datalayer.providers.cache

/** Reads the shadeCategories of the local cache. */
interface ShadeCategoriesProvider
