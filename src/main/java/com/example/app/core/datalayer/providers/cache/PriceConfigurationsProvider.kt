package com.example.app.core.datalayer.providers.cache

/** Reads the priceConfigurations of the local cache. */
interface PriceConfigurationsProvider
