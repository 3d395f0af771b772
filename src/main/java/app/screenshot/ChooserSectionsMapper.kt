/*
 * Turns a list of chooser sections into a shades-mode chooser page that carries the consumer's
 * current part-loading info.
 */
package app.screenshot

import io.reactivex.rxjava3.functions.Function

class ChooserSectionsMapper(
    val sectionsConsumer: ChooserSectionConsumer,
    val title: String
) : Function<Any, Any> {
  override fun apply(optionsList: Any): Any {
    val sections = optionsList as List<ChooserConfiguration.ChooserSection>
    val configuration = ChooserConfiguration.Mode.SHADES
    val previousDownloading = sectionsConsumer.partLoadingInfo
    // Two or more sections take the mapper's title, exactly one takes that section's title, and an
    // empty list gives a null name.
    val name =
        if (sections.size > 1) title else if (sections.size == 1) sections[0].title else null
    return ChooserConfiguration.ChooserPage(
        configuration,
        sections,
        name,
        previousDownloading,
        null
    )
  }
}
