package core.utils.callbacks

/** The same as [common.functions.DialogData]. */
typealias DialogCallback = common.functions.DialogData
