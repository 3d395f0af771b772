/*
 * Every change reads all entries, builds a new list and writes the whole JSON array back under one
 * preference key; that write is what fires the listeners. Each line carries its project and
 * configurations, with their variants, by server id. Reading rebuilds them from the cache through
 * CacheHolder, so the cache must be loaded before entries is called.
 */
package app.cart

import android.content.SharedPreferences
import app.base.common.storage.prefs.PreferenceStore
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.DressingTheme
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.Shade
import app.cache.manager.CacheManager
import com.talrerel.osmose.core.database.CacheHolder
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

/**
 * The cart, kept on the device (in the app's preference store): the configurations that the
 * recap's "add to cart" and the datasheet's cart button put in it, or whole projects, each with a
 * quantity (1 to 99) and the date it was added. Its listeners hear of each change.
 */
object CartStore {
    /** One line of the cart: a configuration of [project], or (no configuration) the whole project. */
    class Entry(val id: Long, val project: Project, val configuration: Configuration?, var quantity: Int, val date: Date)

    private const val KEY = "CART"
    /**
     * Maps each caller's lambda to its wrapper, so removeListener unregisters the very object that
     * was registered; the map also keeps the wrappers reachable, since SharedPreferences holds its
     * listeners only weakly.
     */
    private val listeners = HashMap<() -> Unit, SharedPreferences.OnSharedPreferenceChangeListener>()

    /** [listener] hears of the changes of the cart, on the main thread, after they are made. */
    fun addListener(listener: () -> Unit) {
        val wrapper = SharedPreferences.OnSharedPreferenceChangeListener { _, key -> if (key == KEY) listener() }
        listeners[listener] = wrapper
        PreferenceStore.preferences.registerOnSharedPreferenceChangeListener(wrapper)
    }

    fun removeListener(listener: () -> Unit) {
        listeners.remove(listener)?.let(PreferenceStore.preferences::unregisterOnSharedPreferenceChangeListener)
    }

    /** Puts [configuration] of [project] in the cart, [quantity] times (kept within 1 to 99). */
    fun add(project: Project, configuration: Configuration, quantity: Int = 1) = save(entries() + newEntry(project, configuration, quantity))

    /** Puts the whole [project] in the cart. */
    fun addProject(project: Project) = save(entries() + newEntry(project, null, 1))

    /**
     * Matching is by id, so an Entry read at another time still removes its line.
     */
    fun remove(entry: Entry) = save(entries().filter { it.id != entry.id })

    /** Sets the quantity of [entry], kept within 1 to 99. */
    fun setQuantity(entry: Entry, quantity: Int) = save(entries().onEach { if (it.id == entry.id) it.quantity = quantity.coerceIn(1, 99) })

    /** Makes [variant] the configuration of [entry]; the one it replaces becomes a variant. */
    fun replace(entry: Entry, variant: Configuration) = save(entries().map {
        // Project lines and other ids pass through unchanged. For example, line A with variants
        // [B, C], replaced by B, becomes a copy of B with variants [C, A].
        if (it.id != entry.id || it.configuration == null) it
        else Entry(it.id, it.project, variant.copy().apply {
            // The copy's own variants are dropped, so only the replaced line's list is carried
            // over.
            variants.clear()
            variants.addAll(it.configuration.variants.filter { v -> v != variant } + it.configuration)
        }, it.quantity, it.date)
    })

    fun clear() = save(emptyList())

    /** The cart's lines, in the order they were added; a line whose furniture the cache lost is left out. */
    fun entries(): List<Entry> {
        // A missing key reads as an empty array, so an empty cart needs no stored value.
        val stored = JSONArray(PreferenceStore.preferences.getString(KEY, "[]"))
        return (0 until stored.length()).mapNotNull { read(stored.getJSONObject(it)) }
    }

    /**
     * The id is the current maximum plus one, or 1 in an empty cart: ids 1 and 4 give 5. A
     * quantity of 120 is stored as 99, and 0 as 1.
     */
    private fun newEntry(project: Project, configuration: Configuration?, quantity: Int) =
        Entry((entries().maxOfOrNull { it.id } ?: 0L) + 1, project, configuration, quantity.coerceIn(1, 99), Date())

    private fun save(entries: List<Entry>) {
        PreferenceStore.preferences.edit().putString(KEY, JSONArray(entries.map(::write)).toString()).apply()
    }

    /**
     * org.json drops a key put with null, so a whole-project line stores no configuration key, and
     * read's optJSONObject then yields null.
     */
    private fun write(entry: Entry) = JSONObject()
        .put("id", entry.id).put("quantity", entry.quantity).put("date", entry.date.time)
        .put("project", JSONObject().put("id", entry.project.id()).put("name", entry.project.name())
            .put("photo", entry.project.mainPhoto())
            .put("configurations", JSONArray(entry.project.allConfigurations().map(::write))))
        .put("configuration", entry.configuration?.let(::write))

    /**
     * Shade keys become strings because JSON object keys must be strings; read turns them back
     * with toLong. Variants recurse with the same layout.
     */
    private fun write(configuration: Configuration): JSONObject = JSONObject()
        .put("furniture", configuration.furniture().id()).put("instance", configuration.instanceId())
        .put("date", configuration.creationDate.time)
        .put("variants", JSONArray(configuration.variants.map(::write)))
        .put("theme", configuration.theme?.id())
        .put("shades", JSONObject(configuration.shades.entries.associate { it.key.toString() to it.value.id() }))
        .put("accessories", JSONArray(configuration.accessories.map { it.id() }))

    private fun read(json: JSONObject): Entry? {
        val project = json.getJSONObject("project").let { p ->
            Project(p.getLong("id"), p.getString("name")).apply {
                mainPhotoPath = p.optString("photo").takeIf { p.has("photo") }
                // A project configuration whose furniture is gone is skipped, while the project is
                // kept.
                val configurations = p.getJSONArray("configurations")
                (0 until configurations.length()).mapNotNull { readConfiguration(configurations.getJSONObject(it)) }.forEach(::addConfiguration)
            }
        }
        // The return inside let leaves read itself, so a lost configuration drops the whole line,
        // not just its configuration.
        val configuration = json.optJSONObject("configuration")?.let { readConfiguration(it) ?: return null }
        return Entry(json.getLong("id"), project, configuration, json.getInt("quantity"), Date(json.getLong("date")))
    }

    private fun readConfiguration(json: JSONObject): Configuration? {
        // A variant whose furniture is gone is left out, while its parent is kept.
        val furniture = furniture(json.getLong("furniture")) ?: return null
        return Configuration(furniture, json.getLong("instance")).apply {
            creationDate = Date(json.getLong("date"))
            val variants = json.getJSONArray("variants")
            (0 until variants.length()).mapNotNull { readConfiguration(variants.getJSONObject(it)) }.forEach { this.variants.add(it) }
            // A theme, shade or accessory whose row the cache no longer has is left unset or out,
            // and the configuration is still kept.
            theme = row(CacheManager.CacheType.THEMES, json.optLong("theme"))?.let(::DressingTheme)
            json.optJSONObject("shades")?.let { s -> s.keys().forEach { key -> row(CacheManager.CacheType.SHADES, s.getLong(key))?.let { shades[key.toLong()] = Shade(it) } } }
            json.optJSONArray("accessories")?.let { a -> (0 until a.length()).mapNotNullTo(accessories) { row(CacheManager.CacheType.ACCESSORIES, a.getLong(it))?.let(::Accessory) } }
        }
    }

    /**
     * Looks up one row by _id in the given cache type; CacheHolder.instance must already be set.
     */
    private fun row(type: CacheManager.CacheType, id: Long) = CacheHolder.instance!!.cacheManager.get(type).rows("_id = ?", id).firstOrNull()

    private fun furniture(id: Long): Furniture? = CacheHolder.instance!!.cacheManager.furnitures().furnitures(listOf(id)).firstOrNull()
}
