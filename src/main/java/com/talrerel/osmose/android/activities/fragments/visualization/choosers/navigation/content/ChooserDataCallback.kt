/*
 * Reads the configurator toolbox's target and passes its configurable target to the page's adapter
 * as a list of zero or one item. Invoking the callback starts this work and returns the disposable
 * that cancels it.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content

import app.ui.partchooser.item.ConfigurableTargetAdapter
import com.talrerel.osmose.core.presentation.registry.Presenters
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Fills the targets' page with the configurable targets that the configurator's toolbox holds: its
 * target's one, if it has one (nothing else makes configurable targets).
 */
class ChooserDataCallback(private val page: ChooserConfigurableTargets) : () -> Disposable {
    override fun invoke(): Disposable =
        Single.fromCallable { listOfNotNull(Presenters.configurator().toolbox().target()?.configurableTarget) }
            .subscribe { targets ->
                page.adapter?.let { adapter -> adapter.updateItems(targets.map { ConfigurableTargetAdapter.ConfigurableTargetItem(adapter, it) }) }
            }
}
