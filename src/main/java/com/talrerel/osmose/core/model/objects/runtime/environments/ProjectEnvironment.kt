/*
 * Derives where a project's furniture stands from its 3D mode. type() sorts every Mode3d into a
 * Type, and currentBaseCapture depends on that Type. BaseCapture records a picture's mode and
 * mask. Its camera vectors start null and are set one at a time, and its changes list is filled by
 * callers.
 */
package com.talrerel.osmose.core.model.objects.runtime.environments

import app.data.captures.CaptureChange
import app.util.math.Vector3d
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

/**
 * Where a project's furniture stands, as its 3D mode tells: a room (live, AR or viewer), a captured
 * photo, or a white page. The project menu matches the type by ordinal (0 and 1 rooms, 3 a capture,
 * 4 a white page).
 */
class ProjectEnvironment(private val mode: Mode3d, private val captures: List<BaseCapture> = emptyList()) {
    /**
     * ROOM is reached only from NONE; TRACKING and AR both map to AR_ROOM.
     */
    enum class Type { ROOM, AR_ROOM, VIEWER, CAPTURE, WHITEPAGE }

    /**
     * The when is an exhaustive expression over Mode3d, so adding a mode will not compile until it
     * gets a branch here.
     */
    fun type(): Type? = when (mode) {
        Mode3d.TRACKING, Mode3d.AR -> Type.AR_ROOM
        Mode3d.VIEWER -> Type.VIEWER
        Mode3d.FREEZE, Mode3d.FREEZE_PRECOMPUTED, Mode3d.ERASER, Mode3d.LINE_EDITOR, Mode3d.MASK_EDITOR, Mode3d.VERTICALITY -> Type.CAPTURE
        Mode3d.FREEZE_WHITE_PAGE, Mode3d.WHITEPAGE_CAMERA, Mode3d.WHITEPAGE_EDITOR -> Type.WHITEPAGE
        Mode3d.NONE -> Type.ROOM
    }

    /** The captured picture that a capture or a white page is set in; none for a room. */
    fun currentBaseCapture(): BaseCapture? = if (type() == Type.CAPTURE || type() == Type.WHITEPAGE) BaseCapture() else null

    /** The pictures that the user captured for the project. */
    fun userCaptures(): List<BaseCapture> = captures
}

/**
 * A captured picture, taken in [associated3dMode], with the mask drawn over it (none drawn: not
 * valid) and the camera it was taken with; [changes] are its updates.
 */
class BaseCapture(private val associated3dMode: Mode3d = Mode3d.FREEZE, private val mask: Mask = Mask(false)) : java.io.Serializable {
    class Mask(val isValid: Boolean, val maskAsImage: String = "") : java.io.Serializable

    fun mask(): Mask = mask

    fun associated3dMode(): Mode3d = associated3dMode

    var position: Vector3d? = null
        /**
         * Only the setCamera methods change these vectors, and each stays null until its setter
         * has run.
         */
        private set
    var direction: Vector3d? = null
        private set
    var up: Vector3d? = null
        private set
    /**
     * A mutable list that callers append to; copying a Project shares the capture objects, so they
     * share this list too.
     */
    val changes = ArrayList<CaptureChange>()

    fun setCameraPosition(position: Vector3d) { this.position = position }
    fun setCameraDirection(direction: Vector3d) { this.direction = direction }
    fun setCameraUp(up: Vector3d) { this.up = up }
}
