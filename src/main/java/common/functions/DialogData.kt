/*
 * A fun interface, so a Kotlin lambda can stand for the closing action.
 */
package common.functions

/** What runs when a dialog of the configurator is closed. */
fun interface DialogData {
    fun call()
}
