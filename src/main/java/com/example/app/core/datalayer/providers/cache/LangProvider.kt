package com.example.app.core.datalayer.providers.cache

/** Reads the langs of the local cache. */
interface LangProvider
