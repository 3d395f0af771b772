/*
 * Wraps a configuration so that a variant list shows it by its name, and treats two entries as
 * equal exactly when their configurations are equal.
 */
package com.talrerel.osmose.core.model.objects.server

import com.talrerel.osmose.core.model.objects.runtime.Configuration

/** One of the set-ups that a cart row offers in its variant list; it shows as its furniture's name. */
class FurnitureVariant(val configuration: Configuration) {
    override fun toString(): String = configuration.name()

    override fun equals(other: Any?): Boolean = other is FurnitureVariant && other.configuration == configuration

    override fun hashCode(): Int = configuration.hashCode()
}
