/*
 * A service locator for the sender and the part chooser. Its static calls read the sender mode
 * from preferences and return the mail generator and the app implementation. Its nested objects
 * answer accessory, shade and capture queries from AppController's chooser state and the cache.
 * Nothing is stored here; every call reads the current app state.
 */
package app.client.main.shared.domain.services

import app.analytics2.AppController
import app.analytics2.AppImplementation
import app.data.captures.CaptureChange
import app.data.fetch.FetchMode
import app.data.queries.ShadeQuery
import app.cache.manager.CacheManager.CacheType
import app.screenshot.ChooserConfiguration
import com.talrerel.osmose.core.database.CacheHolder
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Shade
import io.reactivex.rxjava3.core.Flowable
import com.talrerel.osmose.core.model.objects.runtime.environments.BaseCapture
import app.base.common.storage.prefs.PreferenceStore
import app.client.main.shared.domain.generation.mail.CartContentGeneratorImpl
import app.client.main.shared.domain.generation.settings.SenderVersion

/** What the sender needs of the app: how to send, the mail maker, and the app's implementation. */
object Services {
    /** The SENDER_VERSION setting (a SenderVersion name), PASSWORD_MAIL when unset. */
    @JvmStatic
    fun senderVersion(): SenderVersion =
        PreferenceStore.preferences.getString("SENDER_VERSION", null)?.let { SenderVersion.valueOf(it) } ?: SenderVersion.PASSWORD_MAIL

    /**
     * Typed as Any, so callers cast it; it is always CartContentGeneratorImpl.
     */
    @JvmStatic
    fun projectGateway(): Any = CartContentGeneratorImpl

    /**
     * Read on each call, so it follows the controller's current implementation.
     */
    @JvmStatic
    fun environment(): AppImplementation = AppController.implementation

    /**
     * Always this object, never null.
     */
    val instance: Services? get() = this

    /** The user's captures: an update keeps what it changed, to be saved with the capture. */
    fun captures() = Captures

    /** The part chooser's accessories: what fits on a configuration, and their rows. */
    fun accessories() = Accessories

    object Accessories {
        /**
         * Follows assembly-location link rows from the furniture's id to accessory ids, then turns
         * each accessory row into an Accessory.
         */
        fun compatible(target: Configuration) = AppController.state().chooser()
            .linked(CacheType.ASSEMBLY_LOCATION_LINKS, "furniture_id", target.furniture().id(), "accessory_id", CacheType.ACCESSORIES).map(::Accessory)

        /** Reads the [accessories] again from the cache ([FetchMode.ALL]: their whole rows). */
        fun fetch(accessories: List<Accessory>, catalog: Catalog, mode: FetchMode) =
            accessories.flatMap { CacheHolder.instance!!.cacheManager.get(CacheType.ACCESSORIES).rows("_id = ?", it.id()) }.map(::Accessory)
    }

    /** The part chooser's shades: those of a configuration's dressing themes. */
    fun shades() = Shades

    object Shades {
        /**
         * The query gets this object as its source.
         */
        fun shadeQuery() = ShadeQuery(this)

        /** The shades of the [target]'s themes whose tab [output] searches. */
        fun find(target: Configuration, output: ShadeSearch.ShadeSearchOutput): List<Shade> {
            val chooser = AppController.state().chooser()
            // The target is identified by instance id alone. Themes whose id the output's section
            // does not match are skipped, and the shades of the rest are joined in theme order.
            return chooser.themesOf(ChooserConfiguration.ChooserTarget(target.instanceId(), null))
                .filter { output.matchesSection(it.id()) }.flatMap { chooser.shadesOf(it.id()) }
        }

        /** The shades among [ids] that [filter] finds. */
        fun searchShades(target: Configuration, filter: ShadeSearch.ShadeSearchOutput, ids: Set<Int>): Flowable<Shade> =
            Flowable.fromIterable(find(target, filter).filter { it.id().toInt() in ids })
    }

    object Captures {
        fun update(capture: BaseCapture, change: CaptureChange) {
            // The change is added to the capture's own changes; nothing is saved here.
            capture.changes += change
        }
    }
}
