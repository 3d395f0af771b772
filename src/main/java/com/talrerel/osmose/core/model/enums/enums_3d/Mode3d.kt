/*
 * Lists the 3D view's modes in a fixed declaration order, because menus and analytics match them
 * by ordinal. ProjectEnvironment groups them into rooms, captures and white pages.
 */
package com.talrerel.osmose.core.model.enums.enums_3d

/**
 * The modes of the 3D view. Callers match them by ordinal (the control menus and the analytics:
 * 2 AR, 3 eraser, 4 and 6 freeze, 5 precomputed freeze, 7 to 9 editors, 10 the 360 viewer, 11 and
 * 12 white page), so new modes go at the end. No caller names ordinal 0.
 */
enum class Mode3d {
    NONE,
    TRACKING,
    AR,
    ERASER,
    FREEZE,
    FREEZE_PRECOMPUTED,
    FREEZE_WHITE_PAGE,
    LINE_EDITOR,
    MASK_EDITOR,
    VERTICALITY,
    /**
     * VIEWER is ordinal 10, the 360 viewer; ModeUtils and Project use it as their default.
     */
    VIEWER,
    WHITEPAGE_CAMERA,
    WHITEPAGE_EDITOR;

    /** The modes that show the camera's picture behind the furniture. */
    fun useCamera(): Boolean = this == TRACKING || this == AR || this == WHITEPAGE_CAMERA
}
