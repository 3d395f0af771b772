package com.talrerel.osmose.core.model.objects.runtime.configuration

/** A target chosen inside the configuration (a part whose shades the chooser sets), with its photo. */
open class ConfigurableTarget<T : java.io.Serializable>(val target: T, private val photo: String?) : java.io.Serializable {
    fun photo(): String? = photo
}
