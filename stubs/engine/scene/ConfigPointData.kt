// Plain data of the 3D engine's events (the engine is not rebuilt, see SceneBridge): a tap on the
// configuration point [id], which creates in [mode] on the part [clickedPartId]; [targetIDs] are the
// parts it offers, [targetNames] those it leaves out, [forced] whether its choice is imposed.
package engine.scene

class ConfigPointData(
    val id: Long,
    val mode: Int,
    val clickedPartId: Long,
    val targetIDs: List<Long>,
    val targetNames: List<String>,
    val forced: Boolean,
)
