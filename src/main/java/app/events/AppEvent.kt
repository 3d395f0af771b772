/*
 * Only holds the Type enum; the object itself has no members.
 */
package app.events

/** The user's requests on the 3D screen that the app hands to the configurator (`AppController.sendEvent`). */
object AppEvent {
    enum class Type {
        ADD_FURNITURE,
        WHITEPAGE_OPEN_CAMERA
    }
}
