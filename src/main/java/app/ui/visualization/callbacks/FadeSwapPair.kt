package app.ui.visualization.callbacks

/** The same as [ToolbarBinding]: the overlay whose waiting view gives way to its button. */
typealias FadeSwapPair = ToolbarBinding
