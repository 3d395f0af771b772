/*
 * Picks the setting class by kind: 0 is decimal, 1 slider, 2 spinner, and any other number a
 * switch. The cast must match the setting, or it throws ClassCastException, and the holder's
 * matching view must be present. Because the listener is attached after the stored value is shown,
 * showing that value does not pass through it.
 */
package app.cart.adapter

import android.widget.SeekBar
import app.cart.adapter.SettingsAdapter.SettingsViewHolder
import app.settings.items.DecimalSetting
import app.settings.items.SettingsItem
import app.settings.items.SliderSetting
import app.settings.items.SpinnerSetting
import app.settings.items.SwitchSetting
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Attaches a bound row's listener once its stored value is shown: 0 a number field, 1 a slider,
 * 2 a list, 3 a switch. Each keeps the setting's value in step with what the user does.
 */
class SettingsRunnable(private val kind: Int, private val holder: SettingsViewHolder, private val setting: SettingsItem) : Runnable {
    override fun run() {
        when (kind) {
            0 -> with(setting as DecimalSetting) {
                // Each edit updates the setting's value and hands it, as a double, to its setter
                // with the row's context.
                holder.decimalEditText!!.setListener { value ->
                    this.value = value
                    setter(holder.itemView.context, value.toDouble())
                }
            }
            1 -> with(setting as SliderSetting) {
                holder.slider!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        // Progress counts steps up from min: min 0.5, step 0.25 and progress 3
                        // give 1.25. This also runs for changes made in code, such as
                        // StepClickListener's, because fromUser is not checked.
                        value = min + progress * step
                        // Rounded half up to decimalPlaces: 1.25 with one place shows 1.3.
                        // toPlainString avoids exponent notation.
                        holder.valueText!!.text = BigDecimal(value).setScale(decimalPlaces, RoundingMode.HALF_UP).toPlainString()
                        listener(seekBar.context, value)
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {}
                    override fun onStopTrackingTouch(seekBar: SeekBar) {}
                })
            }
            2 -> with(setting as SpinnerSetting) {
                holder.spinner!!.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: android.widget.AdapterView<*>, view: android.view.View?, position: Int, id: Long) {
                        // The chosen index is stored before the setting's own listener is told.
                        selectedPosition = position
                        listener.onItemSelected(parent, view, position, id)
                    }

                    override fun onNothingSelected(parent: android.widget.AdapterView<*>) = listener.onNothingSelected(parent)
                }
            }
            else -> with(setting as SwitchSetting) {
                // The setter gets the button and its new checked state on every change.
                holder.switchView!!.setOnCheckedChangeListener { button, checked -> setter(button, checked) }
            }
        }
    }
}
