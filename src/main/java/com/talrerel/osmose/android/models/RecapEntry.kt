/*
 * Turns configurations into recap lines, either one per configuration or grouped by furniture.
 */
package com.talrerel.osmose.android.models

import com.talrerel.osmose.core.model.objects.runtime.Configuration

/** One line of a recap: a configuration, and how many of the same furniture it stands for. */
class RecapEntry(val configuration: Configuration, val count: Int) {

    /**
     * Grouping is keyed on the furniture, or on the configuration itself when it has none.
     * Example: [A1, B, A2], where A1 and A2 belong to furniture A, gives (A1, 2) and (B, 1).
     */
    companion object {
        /**
         * One entry per configuration; when [grouped], configurations of the same furniture make
         * one entry that counts them, in the order of their first appearance.
         */
        @JvmStatic
        fun fromItems(items: List<Configuration>, grouped: Boolean): List<RecapEntry> =
            if (!grouped) items.map { RecapEntry(it, 1) }
            else items.groupBy { if (it.hasFurniture()) it.furniture() else it }
                .values.map { RecapEntry(it.first(), it.size) }
    }
}
