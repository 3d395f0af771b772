/*
 * Checks every edit of a number field and forwards only accepted values. configure sets the
 * bounds, the decimal limit and the keyboard type. The text watcher added at construction checks
 * each change against these values: it either sets an error message or clears it and calls the
 * listener. Until configure runs, min, max and decimalPlaces are all zero, so only zero passes.
 */
package com.talrerel.osmose.android.util.views

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.talrerel.osmose.android.poldem.noeme.R
import java.math.BigDecimal

/**
 * A number field: it tells its listener of each typed value between its bounds, with no more
 * decimals than it allows, and refuses any other (an error shows and nothing is told).
 */
class DecimalEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    /**
     * Called once for each accepted edit, and never for a rejected one.
     */
    private var listener: ((BigDecimal) -> Unit)? = null
    private var min: BigDecimal = BigDecimal.ZERO
    private var max: BigDecimal = BigDecimal.ZERO
    private var decimalPlaces = 0

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val value = s?.toString()?.toBigDecimalOrNull()
                // Trailing zeros are stripped before decimals are counted. With decimalPlaces 1,
                // "2.50" becomes 2.5 with scale 1 and passes, while "2.55" has scale 2 and fails.
                // "300" strips to 3E+2 with scale -2 and passes this test. Empty or unparsable
                // text arrives as null and fails.
                if (value == null || value < min || value > max || value.stripTrailingZeros().scale() > decimalPlaces) {
                    error = context.getString(R.string.value_between, min.toPlainString(), max.toPlainString())
                } else {
                    error = null
                    listener?.invoke(value)
                }
            }
        })
    }

    fun setListener(listener: ((BigDecimal) -> Unit)?) {
        this.listener = listener
    }

    /** Bounds the values to [min]..[max] with [decimalPlaces] decimals; [step] sets the keyboard. */
    fun configure(min: BigDecimal, max: BigDecimal, step: BigDecimal, decimalPlaces: Int) {
        this.min = min
        this.max = max
        this.decimalPlaces = decimalPlaces
        // The decimal key depends on the scale of step, not on decimalPlaces: step 0.5 (scale 1)
        // allows a point and step 1 does not. A negative min adds the sign key. Text already in
        // the field is checked again only on its next change.
        inputType = InputType.TYPE_CLASS_NUMBER or
            (if (step.scale() > 0) InputType.TYPE_NUMBER_FLAG_DECIMAL else 0) or
            (if (min.signum() < 0) InputType.TYPE_NUMBER_FLAG_SIGNED else 0)
    }

    /** The typed number; one that does not parse gives null when [nullIfInvalid], else zero. */
    fun getDecimalValue(nullIfInvalid: Boolean): BigDecimal? =
        text?.toString()?.toBigDecimalOrNull() ?: if (nullIfInvalid) null else BigDecimal.ZERO

    /**
     * setText fires the watcher, so a value within bounds also reaches the listener. toPlainString
     * writes 100 rather than 1E+2.
     */
    fun setValue(value: BigDecimal) {
        setText(value.toPlainString())
    }
}
