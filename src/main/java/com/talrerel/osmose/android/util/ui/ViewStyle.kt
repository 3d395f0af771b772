/*
 * Namespace of two style enums that hold values only.
 */
package com.talrerel.osmose.android.util.ui

/** How a view's background is drawn: how opaque, and in which shape. */
object ViewStyle {
    enum class Opacity { OPAQUE, THEMABLE_NEUTRAL }

    enum class Shape { OVAL, ROUNDED }
}
