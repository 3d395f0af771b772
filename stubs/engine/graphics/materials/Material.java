// Stand-in for the 3D engine's material (the renderer is not rebuilt): its name.
package engine.graphics.materials;

public class Material {
    public final String name;

    public Material(String name) {
        this.name = name;
    }
}
