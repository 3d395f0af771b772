/*
 * Rx success callback of a part chooser page load: the page replaces, rather than extends, the
 * controller's categories and their by-section index.
 */
package app.catalog.tabs

import app.screenshot.ChooserConfiguration
import io.reactivex.rxjava3.functions.Consumer

/**
 * A loaded page of the part chooser: its categories go into the controller's data (by section),
 * the loading ends, the chooser hears of the mode's tabs, and the pages (which build their sections
 * while the data is not marked loaded) and the view follow.
 */
class ChooserItemsConsumer(
    private val controller: PartChooserController,
    private val onLoadFinished: () -> Unit
) : Consumer<ChooserConfiguration.ChooserPage> {
    override fun accept(page: ChooserConfiguration.ChooserPage) {
        val data = controller.getData()
        data.loaded = false
        data.categories.clear()
        data.categories.addAll(page.categories)
        data.categoriesBySection.clear()
        // Only categories with an option are indexed, keyed by the option's id: A and B under
        // option 3 and C with none give {3=[A, B]}, C staying in the flat list only.
        data.categoriesBySection.putAll(page.categories.filter { it.option != null }.groupBy { it.option!!.id })
        data.firstOpen = false
        onLoadFinished()
        controller.chooserListener?.onConfigurationChanged(ChooserConfiguration.ModeConfiguration(page.type, page.name))
        controller.updateItems()
        controller.resumeLoading()
        data.loaded = true
    }
}
