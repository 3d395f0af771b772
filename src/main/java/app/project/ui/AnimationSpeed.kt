/*
 * Chooses whether an animator jumps straight to its end state or animates there.
 */
package app.project.ui

/**
 * How a [ViewAnimator] reaches its end state: at once, or through the animation.
 */
enum class AnimationSpeed {
    INSTANT,
    ANIMATE
}
