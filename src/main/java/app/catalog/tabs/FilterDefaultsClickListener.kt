package app.catalog.tabs

import android.view.View
import app.preferences.TrackingPreferences
import app.analytics2.Preferences

class FilterDefaultsClickListener(val host: SettingsController) : View.OnClickListener {
    override fun onClick(ignored: View?) {
        // Restores the default tracking filter settings: order 6 plus rotation and translation
        // cutoff and beta values.
        Preferences.putInt(host.activity!!, "FILTER_ORDER", 6)
        TrackingPreferences.putDouble(host.activity!!, 50.0, "ROTATION_FILTER_MINCUTOFF")
        TrackingPreferences.putDouble(host.activity!!, 0.01, "ROTATION_FILTER_BETA")
        TrackingPreferences.putDouble(host.activity!!, 1.5, "ROTATION_FILTER_DCUTOFF")
        TrackingPreferences.putDouble(host.activity!!, 50.0, "TRANSLATION_FILTER_MINCUTOFF")
        TrackingPreferences.putDouble(host.activity!!, 0.005, "TRANSLATION_FILTER_BETA")
        TrackingPreferences.putDouble(host.activity!!, 7.0, "TRANSLATION_FILTER_DCUTOFF")

        // Views are refreshed from the stored values first, then the filters are applied with the
        // same values.
        host.updateFilterViews()
        host.applyFilters()
    }
}
