package app.suite.client.shared.utils.dialogs

/** The same as [common.functions.DialogData]. */
typealias DialogData = common.functions.DialogData
