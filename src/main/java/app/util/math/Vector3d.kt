package app.util.math

/** A point or direction of the 3D scene, as a capture keeps its camera. */
class Vector3d(val x: Float, val y: Float, val z: Float) : java.io.Serializable
