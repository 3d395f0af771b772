/*
 * Builds one JSON object through its put methods; end renders it as text. create is the only way
 * to get an instance.
 */
package app.client.main.shared.utils.json

import org.json.JSONArray
import org.json.JSONObject

/** Builds one JSON object, field after field. */
class JsonWriter private constructor() {
    private val root = JSONObject()

    /** [text] as it stands in a JSON string, without the quotes. */
    fun escape(text: String): String = JSONObject.quote(text).let { it.substring(1, it.length - 1) }

    /** An array of strings already escaped. */
    fun putArray(name: String, values: List<String>) {
        // Each value is read back as a JSON string literal, so its escapes are undone: a\"b
        // becomes a"b in the array.
        root.put(name, JSONArray(values.map { JSONObject("{\"v\":\"$it\"}").getString("v") }))
    }

    fun <T> putObjects(name: String, values: List<T>, writer: (T) -> JSONObject) {
        root.put(name, JSONArray(values.map(writer)))
    }

    fun putString(name: String, value: String?) {
        // org.json removes the key when the value is null.
        root.put(name, value)
    }

    /**
     * Each call renders the object as it stands now, and more fields can still be added
     * afterwards.
     */
    fun end(): String = root.toString()

    companion object {
        @JvmStatic
        fun create() = JsonWriter()
    }
}
