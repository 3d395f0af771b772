/*
 * Runnable applied to a settings row's view holder. It attaches the setting's edit text listener
 * every time. If that row is the adapter's pending selection, it also consumes the selection and,
 * after a delay, focuses the field and raises the soft keyboard.
 */
package app.cart.adapter

import android.view.inputmethod.InputMethodManager
import app.cart.adapter.SettingsAdapter.SettingsRow
import app.cart.adapter.SettingsAdapter.SettingsViewHolder
import app.settings.items.EditTextSetting
import com.talrerel.osmose.android.util.views.TalrerelEditText

class EditTextFocusRunnable(private val owner: SettingsRow,
                            private val holder: SettingsViewHolder,
                            private val editTextListenerOwner: EditTextSetting,
                            private val requestCode: Int) : Runnable {
    override fun run() {
        val editText: TalrerelEditText = this.holder.editText!!
        editText.setEditTextListener(editTextListenerOwner.editTextListener)
        val selected: Int? = this.owner.adapter.selectedPosition
        // A null selection or another row's code skips the focusing; clearing selectedPosition
        // first means only one run focuses the field for each selection.
        if ((selected != null) && (selected == this.requestCode)) {
            this.owner.adapter.selectedPosition = null
            this.holder.editText!!.postDelayed({
                // Checked when the delayed block runs, 200 ms later, so a field that is no longer
                // shown is not focused.
                if (this@EditTextFocusRunnable.holder.editText!!.isShown()) {
                    this@EditTextFocusRunnable.holder.editText!!.requestFocus()
                    this@EditTextFocusRunnable.holder.editText?.let { view ->
                        val imm: InputMethodManager =
                            view.context.getSystemService("input_method") as InputMethodManager
                        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
                    }
                }
            }, 200)
        }
    }
}
