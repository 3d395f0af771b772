package app.client.core.logic.controller.services.hub

/** Keeps the hub's data; one instance lives in the app controller. */
class HubCache : HubCacheInterface
