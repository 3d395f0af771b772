// Stand-in for the 3D editor runtime (the engine side that app.editor.commands act on; see
// app.editor.logic.context.EditorContext): the named parameters of a parametric cupboard.
package app.editor.model.cupboard.parametric.instance;

import java.util.HashMap;
import java.util.Map;

public class CupboardParams {
    public final Map<String, Float> values = new HashMap<>();

    public CupboardParams createShallowCopy() {
        final CupboardParams copy = new CupboardParams();
        copy.values.putAll(values);
        return copy;
    }

    /** Takes the values that [params] sets over its own. */
    public void apply(CupboardParams params) {
        values.putAll(params.values);
    }
}
