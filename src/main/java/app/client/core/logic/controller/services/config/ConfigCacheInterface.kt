package app.client.core.logic.controller.services.config

/** The service that keeps the app's configuration, as the app controller exposes it. */
interface ConfigCacheInterface
