package app.client.core.logic.controller.services.shared

/** Keeps the app-wide values; one instance lives in the app controller. */
class AppCache : AppCacheInterface
