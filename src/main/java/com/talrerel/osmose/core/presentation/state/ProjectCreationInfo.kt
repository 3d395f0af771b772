/*
 * Carries the name chosen for a new project. It is serializable, and the name can be changed after
 * creation.
 */
package com.talrerel.osmose.core.presentation.state

/** What the user gives when a project is created: its name. */
class ProjectCreationInfo(name: String) : java.io.Serializable {
    var name = name
        private set

    fun rename(name: String) {
        this.name = name
    }
}
