package com.talrerel.osmose.core.model.objects.runtime.search.shades

import com.talrerel.osmose.core.model.objects.runtime.search.generic.Search
import com.talrerel.osmose.core.model.objects.server.Shade

/** The search among the shades of the part chooser. */
class ShadeSearch : Search<Shade>() {
    fun setSectionAndCategory(sectionKey: Long, categoryKey: Long) {
        sectionId = sectionKey
        categoryId = categoryKey
    }
}
