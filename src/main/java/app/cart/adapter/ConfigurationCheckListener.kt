/*
 * Stores a checkbox change on its ConfigurationItem and then passes it to every check listener of
 * the owning section adapter.
 */
package app.cart.adapter

import android.widget.CompoundButton
import com.talrerel.osmose.core.model.objects.runtime.Configuration

class ConfigurationCheckListener constructor(
    val item: ConfigurationSectionAdapter.ConfigurationItem
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Stored first, so that a later rebind restores this state.
        item.checked = isChecked
        for (listener in item.sectionAdapter.checkListeners) listener.onConfigurationChecked(
            item.content as Configuration, isChecked
        )
    }
}
