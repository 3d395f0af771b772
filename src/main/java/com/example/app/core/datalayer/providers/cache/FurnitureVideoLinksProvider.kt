package com.example.app.core.datalayer.providers.cache

/** Reads the furnitureVideoLinks of the local cache. */
interface FurnitureVideoLinksProvider
