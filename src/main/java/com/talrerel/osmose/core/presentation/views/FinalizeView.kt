/*
 * Declares the calls that end a configuration. Each call carries an Input naming the control that
 * started it, so one implementation can tell the cart from a direct send.
 */
package com.talrerel.osmose.core.presentation.views

import com.talrerel.osmose.core.presentation.state.ProjectState
import java.io.File

/** What ends a configuration: the cart, the sending and the export of the project. */
interface FinalizeView {
    fun onInput(input: Input)
    /**
     * The file may be null, and the source Input is passed back with it.
     */
    fun onFinalizeFileReady(file: File?, source: Input)
    fun sendProject(stateToSend: ProjectState, source: Input)

    /**
     * The configurator's inputs, matched by ordinal (1 the cart, 5 the camera modes, 10 and 11
     * sending and export, 28 to 30 the menus, 90 closing). They come with the configurator's
     * controls: the bars' CART and DIRECT_SEND are handed on under their names; the other positions
     * up to the send hold places that no control sends.
     */
    enum class Input { UNUSED_0, CART, UNUSED_2, UNUSED_3, UNUSED_4, CAMERA_MODES, UNUSED_6, UNUSED_7, UNUSED_8, UNUSED_9, DIRECT_SEND }
}
