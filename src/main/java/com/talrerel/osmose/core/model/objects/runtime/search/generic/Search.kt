/*
 * Holds the section and category that a search is limited to. Both are null until a subclass such
 * as ShadeSearch sets them.
 */
package com.talrerel.osmose.core.model.objects.runtime.search.generic

/** A search among a chooser's items, restricted to a section and a category of it. */
open class Search<F> : java.io.Serializable {
    var sectionId: Long? = null
    var categoryId: Long? = null
}
