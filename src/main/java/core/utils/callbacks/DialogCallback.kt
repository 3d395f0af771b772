package core.utils.callbacks

/** The same as [common.functions.DialogData]. */
typealias DialogCallback = common.functions.DialogData

/** The same as [common.functions.DialogData]. */
typealias DialogData = common.functions.DialogData
