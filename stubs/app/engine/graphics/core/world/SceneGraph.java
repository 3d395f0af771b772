// Stand-in for the 3D engine's scene graph types (the renderer is not rebuilt): the event of a
// node joining or leaving a render pass, and the data that a pass keeps on a node.
package app.engine.graphics.core.world;

public final class SceneGraph {
    /** A node joining or leaving the pipeline. */
    public interface NodeEvent {
    }

    public interface Component {
        /** What the pass [owner] keeps on [node]. */
        class NodeComponent<N, O> {
            public final O owner;
            public final N node;

            public NodeComponent(O owner, N node) {
                this.owner = owner;
                this.node = node;
            }
        }
    }
}
