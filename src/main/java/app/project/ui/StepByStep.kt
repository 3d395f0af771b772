/*
 * Models one guided-help step: whether it shows as a bubble on a control button or as a gesture
 * photo, its optional title and text, and its position among the steps.
 */
package app.project.ui

import app.visualization.menu.ControlsMenu

/** The configurator's step-by-step help. */
object StepByStep {

    /** How a step shows: a text bubble at [button], or a photo of the AR or 360 gesture. */
    enum class Type { BUTTON, PHOTO_AR, PHOTO_360 }

    class Help(val type: Type, val button: ControlsMenu.ControlButton?)

    /** Step [index] (from 0) of [stepCount]. */
    class Step(val help: Help, val title: String?, val text: String?, val index: Int, val stepCount: Int)
}
