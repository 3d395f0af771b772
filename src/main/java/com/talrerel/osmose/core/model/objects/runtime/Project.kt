package com.talrerel.osmose.core.model.objects.runtime

/** A project of the user: the furnitures set up in it. */
class Project {
    private val configurations = ArrayList<Configuration>()

    fun allConfigurations(): List<Configuration> = configurations
}
