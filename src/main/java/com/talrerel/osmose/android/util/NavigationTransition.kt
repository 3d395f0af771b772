/*
 * Three step directions; NONE stands for a step with neither direction.
 */
package com.talrerel.osmose.android.util

/** The direction of a navigation step. */
enum class NavigationTransition {
    FORWARD,
    BACKWARD,
    NONE
}
