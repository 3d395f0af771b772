package com.talrerel.osmose.core.presentation.state

/** What the user gives when a project is created: its name. */
class ProjectCreationInfo(val name: String) : java.io.Serializable
