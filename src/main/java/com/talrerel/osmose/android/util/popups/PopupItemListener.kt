/*
 * Paired callbacks, one when a PopupItem is shown and one when it is hidden.
 */
package com.talrerel.osmose.android.util.popups

import app.popup.ItemPopup

/** Hears when a screen's item popup shows an item and when it hides it. */
interface PopupItemListener {
    fun onPopupItemShown(item: ItemPopup.PopupItem)
    fun onPopupItemHidden(item: ItemPopup.PopupItem)
}
