/*
 * Defines a placed part by two queries. location() and compatibility() return empty marker
 * interfaces that implementers fill with their own data.
 */
package com.talrerel.osmose.core.model.interfaces.parts

/** A part placed in a configuration: where it sits and what fits there. */
interface PartInstance {
    fun location(): PartLocation

    fun compatibility(): PartCompatibility

    /** Where a part sits. */
    interface PartLocation

    /** What fits where a part sits. */
    interface PartCompatibility
}
