// Stand-in for the 3D engine's physics modes of a scene object (the renderer is not rebuilt).
package app.physics;

public enum PhysicMode { NO_PHYSIC, STATIC, DYNAMIC }
