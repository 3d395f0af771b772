/*
 * True when the cache loader's state is LOADED; DialogManager passes this flag to show.
 */
package app.configurator.model.loading

import app.configurator.model.ConfiguratorCache

object IsLoadedFilter : (ConfiguratorCache) -> Boolean {
  override fun invoke(cache: ConfiguratorCache): Boolean {
    return cache.loader.loadState == ConfiguratorController.LoadState.LOADED
  }
}
