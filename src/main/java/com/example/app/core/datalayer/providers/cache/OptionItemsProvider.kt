package com.example.app.core.datalayer.providers.cache

/** Reads the optionItem of the local cache. */
interface OptionItemsProvider
