/*
 * Keeps a reference count per modal dialog type and a sorted set of open types, asking
 * AppController to show a type when its count goes from zero to one and to hide it when its last
 * reference is dropped. Opening a new type first takes one reference from each other open type.
 * Both paths run under one lock and do nothing while the cache reports a pending modal state.
 * While attached is false, dismissals only set dismissPending. Camera-mode loads use an AR-help
 * dialog until that dialog has been removed once.
 */
package app.configurator.model.loading

import app.analytics2.AppController
import app.screenshot.ConfiguratorBase
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import common.functions.DialogData
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListSet

class DialogManager : ConfiguratorBase() {

  /**
   * Cleared when the AR-help loading dialog is removed, so later camera-mode loads get plain
   * LOADING; reset sets it back.
   */
  private var arHelpAllowed = true
  var attached = false
  var dismissPending = false
  /**
   * Ordered by enum ordinal, so firstOrNull and iteration follow DialogType's declaration order;
   * as a concurrent set it can be iterated while entries are removed.
   */
  private val dialogs = ConcurrentSkipListSet<DialogType>()
  private val dialogCounts = ConcurrentHashMap<DialogType, Int>()
  private val lock = Any()

  fun hideLoadingDialog() {
    if (dialogs.contains(DialogType.LOADING_WITH_AR_HELP)) {
      // While AR help is not done, the AR-help dialog stays open and this call does nothing.
      if (AppController.implementation().isArHelpDone) {
        dismissDialog(DialogType.LOADING_WITH_AR_HELP)
      }
    } else {
      dismissDialog(DialogType.LOADING)
    }
  }

  fun showLoadingDialog(newMode: Mode3d, callback: DialogData?) {
    if (arHelpAllowed && newMode.useCamera()) {
      openDialog(DialogType.LOADING_WITH_AR_HELP, null)
    } else {
      openDialog(DialogType.LOADING, object : DialogData {
        override fun call() {
          synchronized(lock) {
            // With the count gone, the next open of LOADING counts as a first opening and shows
            // again, and the next dismiss removes it at once, since a missing count is treated as
            // the last.
            dialogCounts.remove(DialogType.LOADING)
            callback?.call()
          }
        }
      })
    }
  }

  /** Opens the loading dialog of [type], such as the screenshot's. */
  fun showLoadingDialog(type: DialogType, callback: DialogData?) = openDialog(type, callback)

  /** The screenshot failed or is over: its dialog closes. */
  fun reportScreenshotFailure() = dismissDialog(DialogType.SCREENSHOT)

  fun showProcessing(cancelable: Boolean) {
    openDialog(
        if (cancelable) {
          DialogType.PROCESSING_CANCELABLE
        } else {
          DialogType.PROCESSING
        },
        null /*callback*/
    )
  }

  fun showSaving() {
    openDialog(DialogType.SAVING, null /*callback*/)
  }

  override fun reset() {
    dialogs.clear()
    dialogCounts.clear()
    arHelpAllowed = true
    dismissPending = false
    dialogOwner = null
  }

  // region MODAL

  fun dismissAll() {
    for (dialogType in dialogs) {
      dismissDialog(dialogType)
    }
  }

  /** Dismisses one open dialog; false once none is left, or while a dismissal can only be flagged pending. */
  fun dismissNext(): Boolean {
    val next = dialogs.firstOrNull() ?: return false
    // Example: a count of 2 drops to 1 and true is returned; when not attached or while a modal is
    // pending, nothing changes and false is returned.
    val count = dialogCounts[next]
    dismissDialog(next)
    return dialogCounts[next] != count || !dialogs.contains(next)
  }

  fun hasDialogs(): Boolean {
    return dialogs.isNotEmpty()
  }

  private fun decrementDialog(dialogType: DialogType): Boolean {
    // Example: 3 becomes 2 and gives false; 1, or a missing entry read as 0, removes the entry and
    // gives true.
    val oldCount = dialogCounts[dialogType] ?: 0
    val lastRemoved = oldCount <= 1
    val newCount = oldCount - 1
    if (newCount > 0) {
      dialogCounts[dialogType] = newCount
    } else {
      dialogCounts.remove(dialogType)
    }
    return lastRemoved
  }

  private fun removeDialog(dialog: DialogType) {
    if (dialog == DialogType.LOADING_WITH_AR_HELP) {
      arHelpAllowed = false
    }
    AppController.implementation()
        .hideDialog(dialog)
    dialogCounts.remove(dialog)
    dialogs.remove(dialog)
  }

  fun dismissDialog(dialogType: DialogType) {
    if (attached) {
      synchronized(lock) {
        withCache { cache ->
          if (cache.modalState.pending == null) {
            if (decrementDialog(dialogType)) {
              removeDialog(dialogType)
            }
          }
        }
      }
    } else {
      dismissPending = true
    }
  }

  private fun openDialog(type: DialogType, callback: DialogData?) {
    synchronized(lock) {
      withCache { cache ->
        if (cache.modalState.pending == null) {
          val count = dialogCounts[type] ?: 0
          val firstOpening = count == 0
          dialogCounts[type] = count + 1
          if (firstOpening) {
            if (attached) {
              synchronized(lock) {
                for (currentType in dialogs) {
                  if (currentType != type) {
                    // Each other open type loses one reference, so one opened twice stays open
                    // with count 1.
                    val lastRemoved = decrementDialog(currentType)
                    if (lastRemoved) {
                      removeDialog(currentType)
                    }
                  }
                }
              }
            } else {
              dismissPending = true
            }
            AppController.implementation()
                .show(
                    type,
                    callback,
                    withCache(IsLoadedFilter) ?: false
                )
            // Added only on a first opening, after show has been called.
            dialogs.add(type)
          }
        }
      }
    }
  }
  // endregion

  // region MODAL TYPES

  enum class DialogType {
    /**
     * Declaration order decides which type dismissNext takes first.
     */
    CAPTURE,
    LOADING,
    LOADING_WITH_AR_HELP,
    MAXIMUM_CONFIG_REACHED,
    PRICE_DETAILS,
    PROCESSING,
    PROCESSING_CANCELABLE,
    PROJECT_NEEDS_CREATION,
    PROJECT_NEEDS_SAVING,
    PROJECT_SAVED,
    RATING,
    SAVING,
    SCREENSHOT,
    WHITE_PAGE_PHOTO
  }
}
