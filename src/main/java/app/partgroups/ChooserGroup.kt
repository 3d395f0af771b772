/*
 * Pairs a location with its sections. location is lateinit, so reading it before it is set throws.
 */
package app.partgroups

import app.partchooser.ChooserSection
import app.partchooser.Location

/** The accessories' page's sections of one [location]. */
class ChooserGroup {
    lateinit var location: Location
    val sections = ArrayList<ChooserSection>()
}
