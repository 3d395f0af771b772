package com.talrerel.osmose.android.utils

import android.content.Context
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category

/** The title of a catalog in the catalog's buttons and bars. */
fun catalogTitle(context: Context, catalog: Catalog): String = catalog.name()

/** The title of a category in the catalog's buttons and bars. */
fun categoryTitle(context: Context, category: Category): String = category.name()
