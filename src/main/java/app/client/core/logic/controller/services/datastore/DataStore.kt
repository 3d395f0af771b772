package app.client.core.logic.controller.services.datastore

/** Keeps the app's stored data; one instance lives in the app controller. */
class DataStore : DataStoreInterface
