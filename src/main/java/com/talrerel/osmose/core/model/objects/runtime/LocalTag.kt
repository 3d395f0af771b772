/*
 * A serializable project tag. Its category holds the Int dbValue of a ProjectTagCategory, which
 * Project compares by that number.
 */
package com.talrerel.osmose.core.model.objects.runtime

/** A tag that the user sets on a project on this device: its text and its category. */
class LocalTag(private val name: String, val category: Int) : java.io.Serializable {

    fun name(): String = name

    /** The categories of the project tags, by the value the store keeps. */
    enum class ProjectTagCategory(val dbValue: Int) {
        CUSTOM(0),
        CUSTOMER_NAME(1),
        USER_LOGIN(2)
    }
}
