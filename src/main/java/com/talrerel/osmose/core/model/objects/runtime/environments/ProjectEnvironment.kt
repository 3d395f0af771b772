package com.talrerel.osmose.core.model.objects.runtime.environments

import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

/**
 * Where a project's furniture stands, as its 3D mode tells: a room (live, AR or viewer), a captured
 * photo, or a white page. The project menu matches the type by ordinal (0 and 1 rooms, 3 a capture,
 * 4 a white page).
 */
class ProjectEnvironment(private val mode: Mode3d) {
    enum class Type { ROOM, AR_ROOM, VIEWER, CAPTURE, WHITEPAGE }

    fun type(): Type? = when (mode) {
        Mode3d.TRACKING, Mode3d.AR -> Type.AR_ROOM
        Mode3d.VIEWER -> Type.VIEWER
        Mode3d.FREEZE, Mode3d.FREEZE_PRECOMPUTED, Mode3d.ERASER, Mode3d.LINE_EDITOR, Mode3d.MASK_EDITOR, Mode3d.VERTICALITY -> Type.CAPTURE
        Mode3d.FREEZE_WHITE_PAGE, Mode3d.WHITEPAGE_CAMERA, Mode3d.WHITEPAGE_EDITOR -> Type.WHITEPAGE
        Mode3d.NONE -> Type.ROOM
    }

    /** The captured picture that a capture or a white page is set in; none for a room. */
    fun currentBaseCapture(): BaseCapture? = if (type() == Type.CAPTURE || type() == Type.WHITEPAGE) BaseCapture() else null
}

/** A captured picture, with the mask drawn over it: the model keeps no drawn mask, so it is not valid. */
class BaseCapture {
    class Mask(val isValid: Boolean)

    fun mask(): Mask = Mask(false)
}
