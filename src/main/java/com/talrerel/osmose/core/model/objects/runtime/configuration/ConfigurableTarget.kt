/*
 * Wraps a serializable target with a photo and a display name. Targets sort by name,
 * case-sensitively, so unnamed ones ("") come first.
 */
package com.talrerel.osmose.core.model.objects.runtime.configuration

/** A target chosen inside the configuration (a part whose shades the chooser sets), with its name and photo. */
open class ConfigurableTarget<T : java.io.Serializable>(val target: T, private val photo: String?, private val name: String = "") :
    java.io.Serializable, Comparable<ConfigurableTarget<*>> {
    fun photo(): String? = photo

    fun name(): String = name

    /** The targets list by name. */
    override fun compareTo(other: ConfigurableTarget<*>) = name.compareTo(other.name)
}
