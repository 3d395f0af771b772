// Stand-in for the 3D engine's model sources: where a model's data comes from when not from its path.
package app.engine.io.source;

public abstract class ModelSource {
}
