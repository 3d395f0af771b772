// Stand-in for the 3D engine's model source: the model's bytes.
package app.engine.io.source;

public class ByteArraySource extends ModelSource {
    public final byte[] bytes;

    public ByteArraySource(byte[] bytes) {
        this.bytes = bytes;
    }
}
