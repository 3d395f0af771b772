/*
 * The slider is looked up in the button's parent, so both must share that parent. Any direction
 * other than 0 steps up. SeekBar clamps progress to its range, so a step past either end changes
 * nothing.
 */
package app.cart.adapter

import android.view.View
import android.widget.SeekBar
import app.settings.items.SliderSetting
import com.talrerel.osmose.android.poldem.noeme.R

/** Moves a slider row one step down (0) or up (1); the slider's listener stores the value. */
class StepClickListener(private val direction: Int, private val setting: SliderSetting) : View.OnClickListener {
    override fun onClick(view: View) {
        val slider = (view.parent as View).findViewById<SeekBar>(R.id.item_settings_slider)
        slider.progress += if (direction == 0) -1 else 1
    }
}
