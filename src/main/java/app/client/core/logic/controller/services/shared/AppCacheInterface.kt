package app.client.core.logic.controller.services.shared

/** The service that keeps the app-wide values, as the app controller exposes it. */
interface AppCacheInterface
