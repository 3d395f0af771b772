// Stand-in for the 3D engine's model source: the model in a buffer, read from its mark.
package app.engine.io.source;

import java.nio.ByteBuffer;

public class BufferSource extends ModelSource {
    public final ByteBuffer buffer;

    public BufferSource(ByteBuffer buffer) {
        this.buffer = buffer;
    }
}
