/*
 * Builds a project search field whose predefined value is a project SearchField. ProjectSearch
 * casts that value back to choose which project data each field compares.
 */
package com.talrerel.osmose.core.model.objects.runtime.search.generic.projects

import com.talrerel.osmose.core.model.enums.fields.FieldSearchType
import com.talrerel.osmose.core.model.enums.fields.FieldType
import com.talrerel.osmose.core.model.enums.project.SearchField
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Field

/** A field of the project search, on one [SearchField] of the projects. */
class ProjectField(type: FieldType, searchType: FieldSearchType, id: Long, field: SearchField) :
    Field(type, searchType, id, field) {

    /**
     * A factory that forwards its arguments unchanged to the constructor.
     */
    companion object {
        fun from(type: FieldType, searchType: FieldSearchType, id: Long, field: SearchField) =
            ProjectField(type, searchType, id, field)
    }
}
