package app.client.core.logic.controller.services.datastore

/** The service that keeps the app's stored data, as the app controller exposes it. */
interface DataStoreInterface
