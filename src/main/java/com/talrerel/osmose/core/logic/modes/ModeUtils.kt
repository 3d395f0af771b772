/*
 * Reads two preferences on every call and returns only AR or VIEWER. When a key is missing it
 * defaults to false or 0, which gives VIEWER.
 */
package com.talrerel.osmose.core.logic.modes

import app.base.common.storage.prefs.PreferenceStore
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.server.Catalog

/** The 3D mode that a catalog's products open in: AR where the device has it and the settings choose it (index 1 of R.array.tools_catalog_view_mode). */
object ModeUtils {
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun mode3d(catalog: Catalog): Mode3d = with(PreferenceStore.preferences) {
        // Both checks must pass; a VISUALIZATION_MODE of 2, for example, gives VIEWER even on an
        // AR-capable device.
        if (getBoolean(PreferenceStore.AR_SUPPORTED, false) && getInt("VISUALIZATION_MODE", 0) == 1) Mode3d.AR else Mode3d.VIEWER
    }
}
