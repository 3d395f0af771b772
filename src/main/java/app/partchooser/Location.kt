package app.partchooser

import com.talrerel.osmose.core.model.interfaces.parts.PartInstance

/** A location of a configuration that takes accessories or shades, with the part [instances] placed there. */
class Location(val id: Long, val instances: List<PartInstance>)
