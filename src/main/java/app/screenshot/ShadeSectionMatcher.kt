/*
 * Keeps a chooser section only when the search output matches its shade section, and other input
 * types fail the cast.
 */
package app.screenshot

import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import io.reactivex.rxjava3.functions.Predicate

class ShadeSectionMatcher(
    val output: ShadeSearch.ShadeSearchOutput
) : Predicate<Any> {
  override fun test(section: Any): Boolean {
    return output.matchesSection((section as ChooserConfiguration.ChooserSection).shadeSection)
  }
}
