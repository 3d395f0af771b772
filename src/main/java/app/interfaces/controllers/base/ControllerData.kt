/*
 * Stores a controller screen's state: the items navigated through, the current navigator, the
 * search fixed at construction, and flags for each action. loader is only another name for
 * navigation, so setting either one changes both. ActionStates answers from maps keyed by action
 * and returns false for any action never set.
 */
package app.interfaces.controllers.base

import app.runtime.navigation.Navigator

/**
 * The state of a controller's screen, kept while its activity lives: the navigation through its
 * items, its search, and the states of its actions.
 */
open class ControllerData<I : Navigator.Item, A, S>(val search: S?) {
    val navigationState = ArrayList<I>()
    var navigation: Navigator<I>? = null

    /** The same as [navigation]. */
    var loader: Navigator<I>?
        get() = navigation
        set(value) {
            navigation = value
        }
    val actionStates = ActionStates<A>()

    /** Whether each action is enabled and selected, as the controller sets it, unless a screen overrides it. */
    class ActionStates<A> {
        private val enabled = HashMap<A, Boolean>()
        private val overridden = HashMap<A, Boolean>()
        private val selected = HashMap<A, Boolean>()
        private val visible = HashMap<A, Boolean>()

        fun setVisible(action: A, value: Boolean) {
            visible[action] = value
        }

        // Visibility is stored apart from the enabled flags, and overrides do not touch it.
        fun isVisible(action: A): Boolean = visible[action] ?: false

        fun setEnabled(action: A, value: Boolean) {
            enabled[action] = value
        }

        fun setSelected(action: A, value: Boolean) {
            selected[action] = value
        }

        fun override(action: A, value: Boolean) {
            overridden[action] = value
        }

        fun reset(action: A) {
            overridden.remove(action)
        }

        // An override wins until reset removes it. For example, if enabled is true and the
        // override is false, this reads false; after reset, it reads true again.
        fun isEnabled(action: A): Boolean = overridden[action] ?: enabled[action] ?: false

        fun isSelected(action: A): Boolean = selected[action] ?: false
    }
}
