// Stand-in for the 3D engine's content format of a model file (see ContentDescriptor).
package app.engine.content.model;

public final class ModelFile {
}
