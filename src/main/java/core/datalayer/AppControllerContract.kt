package core.datalayer

/**
 * The app's controller as the data layers know it: it is handed to the DataCache when the app
 * starts.
 */
interface AppControllerContract
