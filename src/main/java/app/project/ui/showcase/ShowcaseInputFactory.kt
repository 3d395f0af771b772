/*
 * Builds a vertical layout with a title label above an autocomplete field. It returns the layout,
 * for placing in the form, and the field, for reading the text and attaching suggestions.
 */
package app.project.ui.showcase

import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/** Builds a titled text input of a form; it offers the suggestions of an adapter as the user types. */
object ShowcaseInputFactory {

    /**
     * Pairs the outer layout with the field inside it.
     */
    class Input(private val view: View, private val editText: EditText) {
        fun editText(): EditText = editText
        fun view(): View = view
    }

    fun create(parent: ViewGroup, title: String, hint: String?, vararg listeners: View.OnFocusChangeListener): Input {
        // Only the parent's context is used; the built layout is not added to the parent.
        val context = parent.context
        val editText = AutoCompleteTextView(context).apply {
            this.hint = hint
            // Suggestions appear from the first typed character.
            threshold = 1
            // A view holds a single focus listener, so one listener forwards to all given ones in
            // order. With none given, no listener is set.
            if (listeners.isNotEmpty()) setOnFocusChangeListener { v, hasFocus -> listeners.forEach { it.onFocusChange(v, hasFocus) } }
        }
        val view = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = title })
            addView(editText)
        }
        return Input(view, editText)
    }
}
