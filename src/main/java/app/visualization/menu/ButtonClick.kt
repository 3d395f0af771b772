/*
 * Routes a control button's click to the first Receiver found from the view's context.
 */
package app.visualization.menu

import android.content.Context
import android.content.ContextWrapper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.input.ButtonInput
import app.visualization.menu.ControlsMenu.ControlButton

/** Hands a control button's input to the screen that shows it: its activity or one of its fragments. */
class ButtonClick(private val button: ControlButton) : View.OnClickListener {

    fun interface Receiver {
        fun onButtonInput(input: ButtonInput)
    }

    override fun onClick(v: View) {
        receiver(v.context)?.onButtonInput(button.buttonInput)
    }

    private fun receiver(context: Context): Receiver? {
        var c: Context? = context
        // Unwraps ContextWrapper layers down to a FragmentActivity; any other context gives null
        // and the click is dropped.
        while (c is ContextWrapper && c !is FragmentActivity) c = c.baseContext
        val activity = c as? FragmentActivity ?: return null
        // The activity wins if it is a Receiver; otherwise fragments are searched depth first,
        // each one before its children, in the fragment manager's order.
        return activity as? Receiver ?: find(activity.supportFragmentManager.fragments)
    }

    private fun find(fragments: List<Fragment>): Receiver? {
        for (fragment in fragments) {
            (fragment as? Receiver ?: find(fragment.childFragmentManager.fragments))?.let { return it }
        }
        return null
    }
}
