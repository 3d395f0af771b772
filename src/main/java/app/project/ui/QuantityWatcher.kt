/*
 * Callbacks for a quantity field's validation and focus changes.
 */
package app.project.ui

/** Told when a quantity field is validated (it lost the focus) and when its focus changes. */
interface QuantityWatcher {
    fun onValidate(text: CharSequence)

    fun onFocusChange(hasFocus: Boolean)
}
