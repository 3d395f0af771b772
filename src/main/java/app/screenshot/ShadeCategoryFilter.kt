/*
 * Narrows keyed chooser items to the first one whose shade category matches the selected category.
 * With no selection or no match, it returns all values.
 */
package app.screenshot

class ShadeCategoryFilter(val sectionsByKey: Map<*, ChooserConfiguration.ChooserItem>) :
    Function1<ControllerCache, Any> {
  override fun invoke(cache: ControllerCache): Any {
    val shadeCategory = cache.configurations.selectedShadeCategory() ?: return sectionsByKey.values
    for (value in sectionsByKey.values) {
      if (value.shadeCategory?.id() == shadeCategory.id()) {
        return listOf(value)
      }
    }
    return sectionsByKey.values
  }
}
