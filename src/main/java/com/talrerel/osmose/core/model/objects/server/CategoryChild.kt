/*
 * Lets a category list products and captures alike by id and name. All of them compare equal, so a
 * sort leaves them in place.
 */
package com.talrerel.osmose.core.model.objects.server

/** What a category lists: a product or a server capture. */
interface CategoryChild : Comparable<CategoryChild> {
    fun id(): Long

    fun name(): String

    /** Products and captures keep the order in which they come. */
    override fun compareTo(other: CategoryChild): Int = 0
}
