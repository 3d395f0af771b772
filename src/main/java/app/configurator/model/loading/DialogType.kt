package app.configurator.model.loading

/** The same as [DialogManager.DialogType]. */
typealias DialogType = DialogManager.DialogType
