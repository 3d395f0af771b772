/*
 * Names VisualizationViewHolder three ways, picks its touch intercept view as the tutorial's
 * blocker, and renames StepPostRunnable; aliases are not new types, so the names interchange.
 */
package app.ui.visualization.callbacks

import android.view.View
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationViewHolder

/** The 3D screen's view holder, under the names that its callbacks use. */
typealias VisualizationPresenter = VisualizationViewHolder
typealias VisualizationView = VisualizationViewHolder
typealias VisualizationHost = VisualizationViewHolder

/** The view that blocks the touches on the 3D view while the tutorial runs. */
fun blockerView(presenter: VisualizationPresenter): View = presenter.touchInterceptView

/** ShowHelpStep's name for the runnable that posts its next step. */
typealias ResolveForNextHelpStep = StepPostRunnable
