/*
 * Shared view helpers: colour lookup, font loading with a per-path cache, raw-text display,
 * per-catalog price coefficients, rounded backgrounds, inset and animation handling, and the
 * common Glide photo-request settings. Catalog coefficients are stored as plain decimal text under
 * a key per catalog id (a scale of 1E+1 is saved as "10"). Reading a coefficient back gives 1
 * while none is stored.
 */
package app.project.ui

import app.base.common.storage.prefs.PreferenceStore
import com.talrerel.osmose.core.model.objects.server.Catalog
import java.math.BigDecimal
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.RawRes
import androidx.core.content.ContextCompat
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import java.io.File
import java.io.IOException

/**
 * Colour and font helpers for views. Fonts are loaded from the assets (or a file) once and kept.
 */
object ViewUtils {
    /**
     * Keyed by asset path or by absolute file path. getOrPut treats a stored null as absent, so a
     * font that failed to load is tried again on every call.
     */
    private val typefaces = HashMap<String, Typeface?>()

    /** Photos are cached on disk once decoded. */
    @JvmField
    val CACHE_STRATEGY: DiskCacheStrategy = DiskCacheStrategy.AUTOMATIC

    /** The options every photo request of the app starts from. */
    @JvmField
    val DEFAULT_GLIDE_OPTION: RequestOptions = RequestOptions().diskCacheStrategy(CACHE_STRATEGY)

    /** The rounded corners of the product photos. */
    @JvmField
    val PRODUCT_PHOTO_ROUND_CORNER = com.bumptech.glide.load.resource.bitmap.RoundedCorners(8)

    /** The priority of the photo requests of the screens. */
    @JvmField
    val defaultPicassoPriority = com.bumptech.glide.Priority.NORMAL

    /** Photos are decoded at this fraction of their view's size to save memory, at half where memory is short. */
    const val SIZE_MULTIPLIER = 0.75f
    const val LOW_HEAP_MULT = 0.5f

    @JvmStatic
    fun getColor(context: Context, @ColorRes res: Int): Int = ContextCompat.getColor(context, res)

    /** The font named [defaultFont], in the text style (bold, italic) the attributes ask for. */
    @JvmStatic
    fun resolveTypeface(context: Context, attrs: AttributeSet?, defaultFont: String): Typeface? {
        val typeface = loadTypeface(context, defaultFont) ?: return null
        // Reads android:textStyle directly from the raw attributes. Without attributes, or without
        // that attribute, the style is NORMAL and the cached font is returned as it is. Bold plus
        // italic (3) yields a derived bold-italic typeface.
        val style = attrs?.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL)
            ?: Typeface.NORMAL
        return if (style == Typeface.NORMAL) typeface else Typeface.create(typeface, style)
    }

    /** The font at [font] in the assets, or null when there is none. */
    @JvmStatic
    fun loadTypeface(context: Context, font: String): Typeface? = typefaces.getOrPut(font) {
        // A blank name gives null without touching the assets. A missing asset makes
        // createFromAsset throw a RuntimeException, which is turned into null.
        if (font.isBlank()) null
        else try {
            Typeface.createFromAsset(context.assets, font)
        } catch (e: RuntimeException) {
            null
        }
    }

    @JvmStatic
    fun loadTypeface(font: File): Typeface? = typefaces.getOrPut(font.absolutePath) {
        // A missing path or a directory gives null without any attempt to read it.
        if (!font.isFile) null else try {
            Typeface.createFromFile(font)
        } catch (e: RuntimeException) {
            null
        }
    }

    /** Shows the text of a raw resource (a licence, for example). */
    @JvmStatic
    @Throws(IOException::class)
    fun setText(view: TextView, @RawRes res: Int) {
        // use closes the stream even when reading fails. Kotlin's bufferedReader decodes the text
        // as UTF-8, and read errors propagate as IOException.
        view.text = view.resources.openRawResource(res).bufferedReader().use { it.readText() }
    }

    /** Sets the coefficient that [catalog]'s prices are multiplied by. */
    @JvmStatic
    fun setCatalogScale(context: Context, catalog: Catalog, scale: BigDecimal) =
        PreferenceStore.putString(context, "CATALOG_COEFFICIENT_" + catalog.id(), scale.toPlainString())

    /** The coefficient of [catalog]'s prices, 1 while none is set. */
    @JvmStatic
    fun getCatalogScale(context: Context, catalog: Catalog): BigDecimal =
        PreferenceStore.getString(context, "CATALOG_COEFFICIENT_" + catalog.id())?.let { BigDecimal(it) } ?: BigDecimal.ONE
    /** Gives [view] a plain background with the corners chosen rounded by [radius]. */
    @JvmStatic
    fun roundCorners(view: android.view.View, radius: Float, topLeft: Boolean, topRight: Boolean, bottomRight: Boolean, bottomLeft: Boolean) {
        val r = { rounded: Boolean -> if (rounded) radius else 0f }
        view.background = android.graphics.drawable.GradientDrawable().apply {
            // The white fill replaces whatever background the view had.
            setColor(android.graphics.Color.WHITE)
            // cornerRadii takes an x and a y radius per corner, clockwise from top-left. Rounding
            // only the top corners by 12 gives 12,12,12,12,0,0,0,0.
            cornerRadii = floatArrayOf(r(topLeft), r(topLeft), r(topRight), r(topRight), r(bottomRight), r(bottomRight), r(bottomLeft), r(bottomLeft))
        }
    }

    /** Hands the window insets that reach [view] to [listener]. */
    fun doOnApplyInsets(view: android.view.View, listener: (android.view.View, WindowInsetsCompat) -> WindowInsetsCompat) =
        ViewCompat.setOnApplyWindowInsetsListener(view, OnApplyWindowInsetsListener { v, insets -> listener(v, insets) })

    /** Stops the animations running on [view]. */
    fun cancelAnimations(view: android.view.View) {
        // Stops a ViewPropertyAnimator run, then clears any view Animation. Animators started by
        // ViewAnimator are not affected.
        view.animate().cancel()
        view.clearAnimation()
    }
}
