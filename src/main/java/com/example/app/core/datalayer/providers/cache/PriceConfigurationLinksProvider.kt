package com.example.app.core.datalayer.providers.cache

/** Reads the priceConfigurationLink of the local cache. */
interface PriceConfigurationLinksProvider
