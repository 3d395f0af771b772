/*
 * On click, writes fixed defaults for the filter order and for the rotation and translation filter
 * parameters into PreferenceStore. It then asks the host to refresh its adjustable items and tells
 * AppController that settings changed.
 */
package app.catalog.tabs

import android.view.View
import app.analytics2.AppController
import app.base.common.storage.prefs.PreferenceStore

class FilterDefaultsClickListener(val host: SettingsController) : View.OnClickListener {
    override fun onClick(ignored: View?) {
        // Each write dereferences host.activity, so the click must arrive while host.activity is
        // non-null.
        PreferenceStore.putInt(host.activity!!, "FILTER_ORDER", 6)
        PreferenceStore.putDouble(host.activity!!, "ROTATION_FILTER_MINCUTOFF", 50.0)
        PreferenceStore.putDouble(host.activity!!, "ROTATION_FILTER_BETA", 0.01)
        PreferenceStore.putDouble(host.activity!!, "ROTATION_FILTER_DCUTOFF", 1.5)
        PreferenceStore.putDouble(host.activity!!, "TRANSLATION_FILTER_MINCUTOFF", 50.0)
        PreferenceStore.putDouble(host.activity!!, "TRANSLATION_FILTER_BETA", 0.005)
        PreferenceStore.putDouble(host.activity!!, "TRANSLATION_FILTER_DCUTOFF", 7.0)

        // Views are refreshed from the stored values first, then the 3D screen applies the same
        // values.
        host.applyAdjustableItems()
        AppController.onSettingsChanged()
    }
}
