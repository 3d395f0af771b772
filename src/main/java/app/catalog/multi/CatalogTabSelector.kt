/*
 * Builds a child catalog fragment for whichever tab the tabs controller holds as current. It then
 * passes that fragment, wrapped in a FragmentSwapAction, to MultiCatalogFragment.withController,
 * and finally marks only the matching tab button as activated. The catalog, bookmarks and
 * collection tabs each get a new CatalogFragment with their own controller key, reuse flag and tab
 * item. Any other tab yields a null target, which makes the swap action clear the container. The
 * animate flag is read later by the swap action.
 */
package app.catalog.multi

import app.catalog.tabs.TabsController
import app.catalog.multi.MultiCatalogChooser as MultiCatalogViews
import com.talrerel.osmose.android.interfaces.controllers.Controller.ControllerKey
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogTab
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.osmose.android.activities.fragments.catalog.MultiCatalogFragment
import com.talrerel.osmose.android.poldem.noeme.R

internal class CatalogTabSelector(
    val fragment: MultiCatalogFragment,
    val animate: Boolean
) : (MultiCatalogViews, TabsController) -> Unit {
    override operator fun invoke(
        holder: MultiCatalogViews,
        controller: TabsController
    ) {
        val target = when (controller.currentTab) {
            CatalogTab.CATALOG -> {
                // The parent's controller key is matched by its position in the enum.
                val controllerKey =
                    if (MultiCatalogFragment.requireControllerKey(fragment).ordinal != 24) ControllerKey.CATALOG_IN_VISUALIZATION
                    else ControllerKey.CATALOG_DATASHEET_IN_VISUALIZATION
                // This is true unless it is the first open and the resource flag asks for a reset.
                // For example, a first open with the flag set to true gives false.
                val shouldUseCurrent =
                    !fragment.isFirstOpen ||
                        !holder.resources.getBoolean(R.bool.configurator_catalog_reset_catalog_tab_on_open)
                // The flag is cleared only after the value above has been computed, so only the
                // first catalog selection can request a reset.
                fragment.isFirstOpen = false
                CatalogFragment.newInstance(
                    0,
                    controllerKey,
                    shouldUseCurrent,
                    controller.catalogTabItem!!
                )
            }

            CatalogTab.BOOKMARKS -> CatalogFragment.newInstance(
                0,
                ControllerKey.BOOKMARKS_IN_VISUALIZATION,
                true,
                controller.bookmarksTabItem!!
            )

            CatalogTab.COLLECTION -> {
                // Only ordinals 25 and 26 are mapped; any other parent key throws, with the key in
                // the message.
                val controllerKey = when (MultiCatalogFragment.requireControllerKey(fragment).ordinal) {
                    25 -> ControllerKey.COLLECTION_IN_VISUALIZATION
                    26 -> ControllerKey.CATALOG_REPLACEMENT_IN_VISUALIZATION
                    else -> throw IllegalArgumentException(
                        "Unsupported controller ${fragment.controllerKey!!}"
                    )
                }
                CatalogFragment.newInstance(
                    0,
                    controllerKey,
                    false,
                    controller.collectionTabItem!!
                )
            }

            else -> null
        }
        MultiCatalogFragment.withController(
            fragment,
            FragmentSwapAction(target, this, holder, controller)
        )
        for ((key, value) in holder.buttonMap) {
            value.isActivated = key == controller.currentTab
        }
    }
}
