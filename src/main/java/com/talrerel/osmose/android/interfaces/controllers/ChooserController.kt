package com.talrerel.osmose.android.interfaces.controllers

import app.screenshot.ChooserConfiguration

/**
 * A part chooser's controller (accessories, shades or themes): what its panel shows and which of
 * its actions apply. The part chooser looks the three up by their keys (CHOOSER_*).
 */
interface ChooserController {

    enum class Action { BACK, SEARCH }

    /** The actions that the chooser's toolbar shows, and those that are on. */
    class Actions {
        val available = mutableSetOf<Action>()
        val active = mutableSetOf<Action>()

        fun isAvailable(action: Action) = action in available

        fun isActive(action: Action) = action in active
    }

    /** A guided choice: the step that the user is at. */
    interface Guide {
        fun currentStep(): Step?
    }

    interface Step {
        /** Read by its ordinal: steps 2 and 3 have their own guidance. */
        val kind: Enum<*>

        fun label(state: State): Label?
    }

    class Label(val text: String)

    /** What the chooser's panel shows for this controller. */
    class State {
        /** Shown inside the configurator's chooser panel. */
        var embedded = false
        val selections = mutableListOf<Any>()
        val actions = Actions()
        var selectionText: CharSequence? = null
        var guide: Guide? = null
        var guidance: String? = null
        var stepGuidance: String? = null
    }

    fun state(): State

    fun setBackgroundColor(backgroundColor: Int)

    fun addListener(listener: Any)

    fun removeListener(listener: Any)

    /** The tabs of this controller's mode (a shade section each). */
    fun entries(): List<ChooserConfiguration.Entry>

    fun setTarget(target: ChooserConfiguration.ChooserTarget?)
}
