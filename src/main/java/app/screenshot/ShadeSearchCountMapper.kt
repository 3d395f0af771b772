/*
 * Maps a chooser section to a single count of shades matching the search output, querying only the
 * section's first part instance on the computation scheduler.
 */
package app.screenshot

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.search.SearchEngine
import com.talrerel.osmose.core.search.shades.ShadeCountQuery
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers

class ShadeSearchCountMapper(
    val configuration: Configuration,
    val output: ShadeSearch.ShadeSearchOutput
) : Function<Any, Single<Long>> {
  override fun apply(t: Any): Single<Long> {
    val partContainer = t as ChooserConfiguration.ChooserSection
    var searchCount: Single<Long>
    // A section without instances counts as zero and runs no query.
    searchCount = if (!partContainer.instances.isEmpty()) {
      // Throws if the search engine instance is missing.
      val repository = SearchEngine.instance!!.shades()
      val instance = partContainer.instances[0]
      Flowable.create<Long>(
          ShadeCountQuery(repository, configuration, output, instance),
          BackpressureStrategy.BUFFER
      )
          .singleOrError()
          .subscribeOn(Schedulers.computation())
    } else Single.just(0L)
    return searchCount
  }
}
