/*
 * Contract of a part chooser's page, called by its controller as loading starts and stops, the
 * target changes, items are chosen and accessories change.
 */
package com.talrerel.osmose.android.interfaces.controllers

import app.analytics2.RefreshTarget
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.server.Accessory

/** A page of a part chooser's tab, told by its controller of the loading and of the choices. */
interface ChooserItemListener {
    fun refresh(vararg refreshables: RefreshTarget)

    /**
     * These empty default bodies let a page override only the events it needs; every method
     * without a body must be implemented.
     */
    fun onLoadingStarted() {}

    fun onTargetChanged() {}

    fun onItemsSelected(items: List<PartChooserItem>) {}

    fun onDispose() {}

    fun onControllerPause()

    fun onControllerResume()

    fun onStopLoading()

    fun onPartChoosersItems(items: List<PartChooserItem>)

    fun onAccessorySelected(accessory: Accessory)

    fun onAccessoriesUpdated()

    fun onAccessoryChanged(id: Long, accessory: Accessory)

    fun onAccessoryRemoved(accessory: Accessory)

    fun onDefaultItems()
}
