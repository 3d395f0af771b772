package app.client.core.logic.controller.services.config

/** Keeps the app's configuration; one instance lives in the app controller. */
class ConfigCache : ConfigCacheInterface
