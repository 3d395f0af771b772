package app.project.ui

/** The quantities a field takes, [min] to [max]; an empty field counts as [emptyValue], else [min]. */
class QuantityRange(val min: Int, val max: Int, val emptyValue: Int?) {
    /** [text] as a quantity within the range. */
    fun clamp(text: CharSequence): Int = (text.toString().toIntOrNull() ?: emptyValue ?: min).coerceIn(min, max)
}
