/*
 * Maps an app sender version to the string resource for its send button's label.
 */
package app.project.ui

import com.talrerel.osmose.android.poldem.noeme.R

/** The label of the direct-send button for the app's sender version (by ordinal: 5 prints, 9 fills the web cart). */
object ButtonTextResolver {

    enum class Kind { BUTTON }

    /**
     * Any ordinal other than 5 or 9 falls back to gamepad_send.
     */
    fun bouttonText(version: Enum<*>, kind: Kind): Int = when (version.ordinal) {
        5 -> R.string.print
        9 -> R.string.gamepad_cart
        else -> R.string.gamepad_send
    }
}
