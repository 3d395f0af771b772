package com.example.app.core.datalayer.providers.cache

/** Reads the furnitureVariantLinks of the local cache. */
interface FurnitureVariantLinksProvider
