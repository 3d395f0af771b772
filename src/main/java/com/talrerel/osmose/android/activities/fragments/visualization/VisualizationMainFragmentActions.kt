/*
 * Gives the fragment's own names to callback types from app.ui.visualization.callbacks. A
 * typealias adds no new type, so each name and its target are interchangeable in signatures,
 * overloads and `is` checks.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.ui.visualization.callbacks.AnimateButtonsAction
import app.ui.visualization.callbacks.AnimatedFlagInvoker
import app.ui.visualization.callbacks.ArCorePopupListener
import app.ui.visualization.callbacks.ArrowIconUpdater
import app.ui.visualization.callbacks.PriceUpdater
import app.ui.visualization.callbacks.ResetFlagAction
import app.ui.visualization.callbacks.SaveStateAction
import app.ui.visualization.callbacks.ShowHelpStep
import app.ui.visualization.callbacks.StateDispatchTask
import app.ui.visualization.callbacks.StepClickListener
import app.ui.visualization.callbacks.StepHelpDisplayer
import app.ui.visualization.callbacks.TitleTextUpdater
import app.ui.visualization.callbacks.VisualizationClickListener
import app.ui.visualization.callbacks.VisualizationFlagRunner

/** VisualizationMainFragment's names for the callbacks that do its work. */
typealias ToolboxCloseDefault = ResetFlagAction
typealias ToolboxCloseAction = AnimatedFlagInvoker
/**
 * HideStepHelpAction and ShowStepHelpAction both alias StepHelpDisplayer, so the compiler cannot
 * tell them apart: a value typed as one is accepted wherever the other is asked for.
 */
typealias HideStepHelpAction = StepHelpDisplayer
typealias ShowStepHelpAction = StepHelpDisplayer
typealias ShowConfiguratorHelpAction = ShowHelpStep
typealias PendingViewInitialization = SaveStateAction
typealias ViewInitialization = AnimateButtonsAction
typealias OpenScreenshotAction = VisualizationFlagRunner
typealias ArCoreDialogListener = ArCorePopupListener
typealias StepHelpNextListener = StepClickListener
typealias StepHelpCloseListener = VisualizationClickListener
typealias PriceUpdate = PriceUpdater
typealias TitleUpdate = TitleTextUpdater
typealias ExpandButtonUpdate = ArrowIconUpdater
typealias CameraModesUpdate = StateDispatchTask
/**
 * Differs from the callbacks package's Visualization3dFragment only in the case of one letter.
 */
typealias Visualization3DFragment = app.ui.visualization.callbacks.Visualization3dFragment
