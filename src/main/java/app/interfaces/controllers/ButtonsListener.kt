/*
 * Each event comes as a call with no arguments.
 */
package app.interfaces.controllers

/** Told when the user taps the search of a search already shown, or comes back to a list. */
interface ButtonsListener {
    fun onSearchReselected()
    fun onListReturned()
}
