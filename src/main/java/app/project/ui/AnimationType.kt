/*
 * Lists view animations with a shows flag: true for those that bring the view in, false for those
 * that take it out.
 */
package app.project.ui

/**
 * The show and hide animations a [ViewAnimator] runs on a view. The *_IN, FROM_* and EXPAND_*
 * types show the view; the others hide it.
 */
enum class AnimationType(val shows: Boolean) {
    ALPHA_IN(true),
    ALPHA_OUT(false),
    FROM_SIDE_VERTICAL(true),
    FROM_SIDE_HORIZONTAL(true),
    TO_THE_BOTTOM(false),
    TO_THE_RIGHT(false),
    EXPAND_HEIGHT(true),
    COLLAPSE_HEIGHT(false)
}
