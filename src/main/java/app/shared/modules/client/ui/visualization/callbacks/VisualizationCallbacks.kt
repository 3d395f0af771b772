package app.shared.modules.client.ui.visualization.callbacks

/** The control callbacks' other name for the 3D screen's holder. */
typealias VisualizationCallbacks = com.talrerel.osmose.android.activities.fragments.visualization.VisualizationViewHolder
