/*
 * Holds one user project: its configurations in insertion order, its tags, captures, settings and
 * 3D mode. Listing and pricing go through basicConfigurations, which skips configurations without
 * a furniture. Totals add each furniture's price to its options and count a missing price as 0, so
 * prices of 100.0 and none with options of 10.0 each give 120.0. An id of 0 means the project is
 * not stored yet. copy() gives new configurations but shares the tags, captures and settings
 * objects with the original.
 */
package com.talrerel.osmose.core.model.objects.runtime

import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.price.ConfigurationPrices
import java.util.Date

/** A project of the user: the furnitures set up in it, and the 3D mode it is viewed in. */
class Project(private var id: Long = 0L, private var name: String = "") : java.io.Serializable, Comparable<Project> {
    /**
     * allConfigurations hands out this list itself, typed read-only; changes go through
     * addConfiguration and removeConfiguration.
     */
    private val configurations = ArrayList<Configuration>()
    val tags = ArrayList<LocalTag>()
    /**
     * Defaults to VIEWER; environment() and the configuration property both derive from it.
     */
    var mode3d: Mode3d = Mode3d.VIEWER
    var lastUpdateDate: Date = Date()
    var mainPhotoPath: String? = null
    var settings = app.core.settings.ProjectSettings()
    val captures = ArrayList<com.talrerel.osmose.core.model.objects.runtime.environments.BaseCapture>()

    /** The 3D mode, which tells whether the camera is used (as the configurator's `data().settings`). */
    val configuration: Mode3d get() = mode3d

    fun id(): Long = id

    fun name(): String = name

    /** Whether it is stored (its id is the store's). */
    val isSavedForUser: Boolean get() = id != 0L

    /**
     * A non-zero id makes isSavedForUser true; setting 0 marks the project as unsaved again.
     */
    fun setId(id: Long) {
        this.id = id
    }

    fun environment(): com.talrerel.osmose.core.model.objects.runtime.environments.ProjectEnvironment =
        com.talrerel.osmose.core.model.objects.runtime.environments.ProjectEnvironment(mode3d, captures)

    fun setName(name: String) {
        this.name = name
    }

    fun allConfigurations(): List<Configuration> = configurations

    /** The configurations that hold a furniture: the products of the project. */
    fun basicConfigurations(): List<Configuration> = configurations.filter { it.hasFurniture() }

    fun addConfiguration(configuration: Configuration) {
        configurations.add(configuration)
    }

    /**
     * Removes the first configuration that is equal by instance id and furniture, and returns
     * false when none matched.
     */
    fun removeConfiguration(configuration: Configuration): Boolean = configurations.remove(configuration)

    /** The configuration of that instance id, if the project holds it. */
    fun configuration(instanceId: Long): Configuration? = configurations.find { it.instanceId() == instanceId }

    /** A price shows when the project's settings show prices and one of the configurations (the selection, or all) has one. */
    fun displayPrice(selection: Collection<Configuration>? = null): Boolean =
        com.talrerel.osmose.core.model.application.Model.rawPriceDisplay(settings.priceDisplay()) && (selection ?: basicConfigurations()).any { it.hasFurniture() && it.displayPrice() }

    /** The total price of the selection, or of all configurations, with the money symbol. */
    fun getTotalPriceAsStringWithMoneySymbol(selection: Collection<Configuration>?): String =
        ConfigurationPrices.totalPriceAndEcotaxAsString(selection ?: basicConfigurations()).first.orEmpty()

    /**
     * Same as passing null: it prices every configuration that has a furniture, and gives "" when
     * none has a price.
     */
    val totalPriceAsStringWithMoneySymbol: String
        get() = getTotalPriceAsStringWithMoneySymbol(null)

    fun hasConfigurationWithVariants(): Boolean = configurations.any { it.variants.isNotEmpty() }

    fun mainPhoto(): String? = mainPhotoPath

    /**
     * Compares the stored Int with the category's dbValue, so CUSTOMER_NAME matches the tags
     * stored with category 1.
     */
    fun firstTagOfCategory(category: LocalTag.ProjectTagCategory): LocalTag? = tags.firstOrNull { it.category == category.dbValue }

    /** Keeps [tag] as the one tag of [category]; null removes it. */
    fun replaceUniqueTagOfCategory(tag: LocalTag?, category: LocalTag.ProjectTagCategory) {
        // Removing them all first leaves at most one tag for the category, even when several were
        // stored.
        tags.removeAll { it.category == category.dbValue }
        tag?.let { tags.add(it) }
    }

    /** The summed price of the furnitures that have one. */
    fun totalPrice(): Double = basicConfigurations().sumOf { (it.furniture().price() ?: 0.0) + it.optionsPrice() }

    /**
     * Orders by id only, so any two unsaved projects (id 0) compare as equal.
     */
    override fun compareTo(other: Project): Int = id.compareTo(other.id)
    fun photo(): String? = mainPhotoPath

    fun copy(): Project = Project(id, name).also {
        it.configurations.addAll(configurations.map(Configuration::copy))
        it.mode3d = mode3d
        it.lastUpdateDate = lastUpdateDate
        it.mainPhotoPath = mainPhotoPath
        it.tags.addAll(tags)
        it.settings = settings
        it.captures.addAll(captures)
    }
}
