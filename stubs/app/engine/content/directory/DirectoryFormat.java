// Stand-in for the 3D engine's content format of a directory of custom model data (see ContentDescriptor).
package app.engine.content.directory;

public final class DirectoryFormat {
}
