/*
 * Builds a chooser category from loaded sections. Each section's items are cache-marked, and its
 * first item becomes a group on the page.
 */
package app.screenshot

import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import io.reactivex.rxjava3.functions.Function

class ShadeSectionsMapper(
    val loader: ChooserLoader,
    val partConfig: ChooserConfiguration.ChooserPage,
    val sectionsMapper: Function1<List<PartInstance>, List<ChooserConfiguration.ChooserSection>>
) : Function<Any, Any> {
  override fun apply(sections: Any): Any {
    val groups: MutableList<ChooserConfiguration.ChooserGroup> = ArrayList()
    val parts: MutableList<PartInstance> = ArrayList()

    val loadedSections = sections as List<ChooserLoader.LoadedSection>
    for (section in loadedSections) {
      loader.cacheMark(section.items, true)

      // A section with no items adds no group, but its instances are still collected.
      val item = section.items.firstOrNull()
      if (item != null) {
        groups.add(
            ChooserConfiguration.ChooserGroup(partConfig, section.section, item)
        )
      }
      // Runs after every section, each time with the groups built so far.
      loader.updateGroups(partConfig, groups)
      val chooserSection = section.section
      if (chooserSection != null) {
        parts.addAll(chooserSection.instances)
      }
    }
    // The category's sections come from the supplied mapper applied to all instances, in section
    // order.
    return ChooserConfiguration.ChooserCategory(
        groups,
        sectionsMapper(parts)
    )
  }
}
