package app.project.ui

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import java.io.File

/**
 * Colour and font helpers for views. Fonts are loaded from the assets (or a file) once and kept.
 */
object ViewUtils {
    private val typefaces = HashMap<String, Typeface?>()

    @JvmStatic
    fun getColor(context: Context, @ColorRes res: Int): Int = ContextCompat.getColor(context, res)

    /** The font named [defaultFont], in the text style (bold, italic) the attributes ask for. */
    @JvmStatic
    fun resolveTypeface(context: Context, attrs: AttributeSet?, defaultFont: String): Typeface? {
        val typeface = loadTypeface(context, defaultFont) ?: return null
        val style = attrs?.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL)
            ?: Typeface.NORMAL
        return if (style == Typeface.NORMAL) typeface else Typeface.create(typeface, style)
    }

    /** The font at [font] in the assets, or null when there is none. */
    @JvmStatic
    fun loadTypeface(context: Context, font: String): Typeface? = typefaces.getOrPut(font) {
        if (font.isBlank()) null
        else try {
            Typeface.createFromAsset(context.assets, font)
        } catch (e: RuntimeException) {
            null
        }
    }

    @JvmStatic
    fun loadTypeface(font: File): Typeface? = typefaces.getOrPut(font.absolutePath) {
        if (!font.isFile) null else try {
            Typeface.createFromFile(font)
        } catch (e: RuntimeException) {
            null
        }
    }

    /** Photos are decoded at this fraction of their view's size, to save memory. */
    const val SIZE_MULTIPLIER = 0.75f

    /** The options every photo request starts from: cached on disk once decoded. */
    @JvmField
    val DEFAULT_GLIDE_OPTION: com.bumptech.glide.request.RequestOptions =
        com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
}
