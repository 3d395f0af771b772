/*
 * Judges each edit by the full text it would produce.
 */
package app.project.ui

import android.text.InputFilter
import android.text.Spanned

/** Lets a field take only digits whose number stays at most [max] ([maxLength] digits when set). */
class NumberInputFilter(private val max: Int, private val maxLength: Int?) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // The text before the change, then the inserted text, then the text after the change.
        val result = dest.substring(0, dstart) + source.substring(start, end) + dest.substring(dend)
        if (result.isEmpty()) return null
        // A digit string too long for Long counts as Long.MAX_VALUE and fails. With max 99, "95"
        // passes and "100" fails.
        val valid = result.all(Char::isDigit) && (maxLength == null || result.length <= maxLength) && (result.toLongOrNull() ?: Long.MAX_VALUE) <= max
        // null keeps the edit as typed; an empty string drops the insertion.
        return if (valid) null else ""
    }
}
