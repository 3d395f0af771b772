// Stand-in for the 3D editor runtime (the engine side that app.editor.commands act on; see
// app.editor.logic.context.EditorContext): scene objects (furniture or accessories) to select.
package app.editor.ui.selection;

import java.util.Arrays;
import java.util.List;

public class Selection {
    public final List<Object> items;

    public Selection(Object... items) {
        this.items = Arrays.asList(items);
    }
}
