// Plain data of the 3D engine's events (the engine is not rebuilt, see SceneBridge): a tap on the
// point of information [infoPoiID] shown on the configuration [configurationId].
package engine.scene

class PoiClickData(val configurationId: Long, val infoPoiID: Long)
