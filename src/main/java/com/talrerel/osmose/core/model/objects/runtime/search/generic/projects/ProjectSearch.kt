/*
 * Filters projects with a list of generic fields, each tied to a project SearchField. A project
 * passes only when every field matches its counterpart: the name, the total price, the customer or
 * login tag, or the custom tags. Resetting empties the entries but keeps the fields.
 */
package com.talrerel.osmose.core.model.objects.runtime.search.generic.projects

import com.talrerel.osmose.core.model.enums.project.SearchField
import com.talrerel.osmose.core.model.objects.runtime.LocalTag.ProjectTagCategory
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Field

/** The project search: the fields of the form, which a project must all match. */
class ProjectSearch : java.io.Serializable {
    /**
     * Every field's predefined value must be a project SearchField, or the cast in matches throws.
     */
    val fields = ArrayList<Field>()

    /** Whether a field has a value, so that the search narrows the list. */
    val isActivated: Boolean
        get() = fields.any { it.isSet() }

    /**
     * Keeps the fields but clears their entries, so isActivated turns false.
     */
    fun reset() = fields.forEach { it.clear() }

    fun matches(project: Project): Boolean = fields.all { field ->
        when (field.predefined as SearchField) {
            SearchField.NAME -> field.matches(project.name())
            // The isSet check lets an unset price field pass without reading the total.
            SearchField.PRICE -> !field.isSet() || field.matches(project.totalPrice())
            // A project without that tag passes null to the field, and null passes only an empty
            // field.
            SearchField.CUSTOMER -> field.matches(project.firstTagOfCategory(ProjectTagCategory.CUSTOMER_NAME)?.name())
            SearchField.USER_LOGIN -> field.matches(project.firstTagOfCategory(ProjectTagCategory.USER_LOGIN)?.name())
            // Passes when the field is empty, or when at least one tag of the custom category
            // contains the text.
            SearchField.CUSTOM_TAGS -> field.value.isNullOrBlank() ||
                project.tags.any { it.category == ProjectTagCategory.CUSTOM.dbValue && field.matches(it.name()) }
        }
    }
}
