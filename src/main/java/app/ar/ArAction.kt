/*
 * A single no-argument step, so AR work can be handed around as an object and run later with
 * perform().
 */
package app.ar

/** A step that the AR mode runs. */
interface ArAction {
    fun perform()
}
