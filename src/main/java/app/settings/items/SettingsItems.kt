/*
 * Defines the row models of the settings list: each row carries its position and a type that
 * selects its layout, and rows that show a stored value take a getter and a setter over a Context.
 * Values are read at construction and kept in a field, so a list that outlives a change calls
 * refresh on each item to read them again. Rows whose value is computed on each read need no
 * refresh.
 */
package app.settings.items

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import androidx.annotation.ColorRes
import androidx.annotation.RawRes
import java.math.BigDecimal

/**
 * A row of the settings list, at [position], its index in the list, by which rows are ordered.
 * An item that shows a stored value reads it again on [refresh].
 */
abstract class SettingsItem(val position: Int, val type: SettingsItemType) : Comparable<SettingsItem> {

    /**
     * There is one value per kind of row, so the list can pick a layout from the type alone.
     */
    enum class SettingsItemType {
        BUTTONS, BUTTON_LABEL, DECIMAL, EDIT_TEXT, EMPTY, TALREREL, LICENSE, SEPARATOR, SLIDER, SPINNER,
        SUBTITLE, SWITCH, TEXT, TITLE
    }

    /**
     * Rows without a stored value keep this empty default.
     */
    open fun refresh(context: Context) {}

    /**
     * Sorting puts lower positions first; two rows at the same position compare as equal, so a
     * sorted set would keep only one of them.
     */
    override fun compareTo(other: SettingsItem): Int = position.compareTo(other.position)
}

class SeparatorSetting(position: Int) : SettingsItem(position, SettingsItemType.SEPARATOR)

class TitleSetting(position: Int, val text: String) : SettingsItem(position, SettingsItemType.TITLE)

class SubtitleSetting(position: Int, val text: String) : SettingsItem(position, SettingsItemType.SUBTITLE)

class TextSetting(position: Int, val title: String, val value: String) : SettingsItem(position, SettingsItemType.TEXT)

class ButtonSetting(position: Int, val buttonText: String, val onClickListener: View.OnClickListener) :
    SettingsItem(position, SettingsItemType.BUTTONS)

/** A button with a [label] beside it, in [labelColorRes] when it is positive. */
class ButtonLabelSetting @JvmOverloads constructor(
    position: Int, val label: String, val buttonText: String, val onClickListener: View.OnClickListener,
    val isEnabled: Boolean = true, @ColorRes val labelColorRes: Int = 0
) : SettingsItem(position, SettingsItemType.BUTTON_LABEL)

/**
 * A switch showing what [getter] reads now, so that a change refused (a password cancelled) shows
 * the stored state again; [setter] stores a change. A null value shows unchecked.
 */
class SwitchSetting(
    context: Context, position: Int, val title: String,
    private val getter: (Context) -> Boolean?, val setter: (CompoundButton, Boolean) -> Unit
) : SettingsItem(position, SettingsItemType.SWITCH) {
    /**
     * Keeps the application context, not the one given, so the row doesn't hold on to an Activity.
     */
    private val context = context.applicationContext

    /**
     * Read on each access, so no refresh is needed.
     */
    val isChecked: Boolean get() = getter(context) ?: false
}

/** A number typed in a field that keeps it within [range]. */
class DecimalSetting(
    context: Context, position: Int, val title: String,
    private val getter: (Context) -> Double, val setter: (Context, Double) -> Unit, val range: DecimalRange
) : SettingsItem(position, SettingsItemType.DECIMAL) {
    var value: BigDecimal? = read(context)

    /**
     * BigDecimal of a double takes its exact binary value, which setScale then rounds half up: a
     * stored 0.1 with two decimal places becomes 0.10.
     */
    private fun read(context: Context) = BigDecimal(getter(context)).setScale(range.decimalPlaces, java.math.RoundingMode.HALF_UP)

    override fun refresh(context: Context) {
        value = read(context)
    }

    /** The values from [min] to [max], with [decimalPlaces] decimals and at most [digits] before the point. */
    class DecimalRange(val decimalPlaces: Int, val digits: Int, val max: BigDecimal, val min: BigDecimal) {
        /**
         * One unit of the last decimal place: two decimal places give 0.01, and zero give 1.
         */
        val step: BigDecimal = BigDecimal.ONE.movePointLeft(decimalPlaces)
    }
}

/** A slider from [min] to [max] by [step], for one [adjustment] of the image. */
class SliderSetting(
    context: Context, position: Int, val title: String, val min: Double, val max: Double, val step: Double,
    val decimalPlaces: Int, val adjustment: app.catalog.tabs.ImageAdjustment, val listener: (Context, Double) -> Unit
) : SettingsItem(position, SettingsItemType.SLIDER) {
    /**
     * Read once here; refresh reads the adjustment again.
     */
    var value = adjustment.invoke(context)

    override fun refresh(context: Context) {
        value = adjustment.invoke(context)
    }
}

/** A choice among the entries of [adapter]; the selection is what [getter] reads. */
class SpinnerSetting(
    context: Context, position: Int, val title: String, private val getter: (Context) -> Int,
    val adapter: ArrayAdapter<String>, val listener: AdapterView.OnItemSelectedListener
) : SettingsItem(position, SettingsItemType.SPINNER) {
    /**
     * A negative index reads as the first entry: -1 gives 0.
     */
    var selectedPosition = getter(context).coerceAtLeast(0)

    override fun refresh(context: Context) {
        selectedPosition = getter(context).coerceAtLeast(0)
    }
}

/** A text field that shows what [getter] reads and stores each change through [setter]. */
class EditTextSetting(
    context: Context, position: Int, val title: String, val isPassword: Boolean,
    getter: (Context) -> String?, setter: (Context, String) -> Unit
) : SettingsItem(position, SettingsItemType.EDIT_TEXT) {
    /**
     * May be null until the first edit; edits always store a non-null string.
     */
    var text: String? = getter(context)
    val editTextListener: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // A null Editable is stored as an empty string, and the setter runs on every change,
            // not only when editing ends.
            text = s?.toString().orEmpty()
            setter(context.applicationContext, text!!)
        }
    }
}

/** An open-source licence: its [text] (the library's name) opens the licence text [textResId]. */
class LicenseSetting(position: Int, val text: String, @RawRes val textResId: Int) :
    SettingsItem(position, SettingsItemType.LICENSE)

/**
 * A row of the EMPTY type, carrying only its position.
 */
class LicenseDivider(position: Int) : SettingsItem(position, SettingsItemType.EMPTY)

/** The maker's row at the end of the list; a tap opens its website. */
class FileItem(position: Int) : SettingsItem(position, SettingsItemType.TALREREL)
