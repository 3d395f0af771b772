package app.client.core.logic.controller.services.hub

/** The service that keeps the hub's data, as the app controller exposes it. */
interface HubCacheInterface
