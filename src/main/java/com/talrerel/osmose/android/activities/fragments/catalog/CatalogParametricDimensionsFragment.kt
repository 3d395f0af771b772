/*
 * Runs the catalog step where the user enters niche dimensions for a parametric item, in a classic
 * or an "optissime" mode chosen from the catalog item's display mode. onCreateView inflates one
 * DimensionField per dimension into a grid and keeps each in the view holder's ordered inputs map.
 * Once the view is laid out, each field is filled from the controller's parameters, a process-wide
 * DEFAULT_VALUES cache or the configuration default. saveSelection writes each in-range value, or
 * null, back into the controller parameters and refreshes the cache. A "yes" radio choice hides
 * the depth field and saves depth as zero.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.os.Bundle
import android.text.InputFilter
import android.transition.TransitionManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import androidx.gridlayout.widget.GridLayout
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.google.android.material.textfield.TextInputLayout
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.util.views.DecimalEditText
import com.talrerel.osmose.core.model.enums.furniture.ParametricType
import com.talrerel.osmose.core.model.objects.server.ParametricConfiguration
import app.controller.parametric.ParametricAttributes.Key.Dimension as DimensionKey
import app.controller.parametric.ParametricAttributes.Key.Kind as ParametricKey
import app.project.ui.AnimationSpeed
import app.ui.showcase.ScreenBase as ViewContent
import java.math.BigDecimal

class CatalogParametricDimensionsFragment :
        CatalogParametricBaseFragment() {
    /**
     * Bundles the views of one dimension input with the bounds, default value, hint label and
     * error text taken from the parametric configuration for that key and mode.
     */
    class DimensionField(
            val mainView: View,
            val inputLayout: TextInputLayout,
            val input: DecimalEditText,
            key: DimensionKey,
            parametricConfiguration: ParametricConfiguration,
            isOptissime: Boolean) {
        val minValue: BigDecimal
        val maxValue: BigDecimal
        val defaultValue: BigDecimal
        val rangeLabel: String
        val errorMessage: String

        init {
            // Picks min and max for the key, using the optissime bounds when isOptissime is true,
            // and yields the matching error string resource; any key other than DEPTH, HEIGHT or
            // WIDTH throws here, so the later when expressions only meet those three.
            val errorRes = when (key) {
                DimensionKey.DEPTH -> {
                    if (isOptissime) {
                        minValue = parametricConfiguration.optissimeDepthMin
                        maxValue = parametricConfiguration.optissimeDepthMax
                    } else {
                        minValue = parametricConfiguration.depthMin
                        maxValue = parametricConfiguration.depthMax
                    }
                    R.string.sentence_invalid_depth
                }
                DimensionKey.HEIGHT -> {
                    if (isOptissime) {
                        minValue = parametricConfiguration.optissimeHeightMin
                        maxValue = parametricConfiguration.optissimeHeightMax
                    } else {
                        minValue = parametricConfiguration.heightMin
                        maxValue = parametricConfiguration.heightMax
                    }
                    R.string.sentence_invalid_height
                }
                DimensionKey.WIDTH -> {
                    if (isOptissime) {
                        minValue = parametricConfiguration.optissimeWidthMin
                        maxValue = parametricConfiguration.optissimeWidthMax
                    } else {
                        minValue = parametricConfiguration.widthMin
                        maxValue = parametricConfiguration.widthMax
                    }
                    R.string.sentence_invalid_width
                }
                else -> throw IllegalArgumentException("Unsupported big decimal key : $key")
            }

            defaultValue = when (key) {
                DimensionKey.DEPTH ->
                    if (isOptissime) parametricConfiguration.optissimeDepthDefault
                    else parametricConfiguration.depthDefault
                DimensionKey.HEIGHT ->
                    if (isOptissime) parametricConfiguration.optissimeHeightDefault
                    else parametricConfiguration.heightDefault
                DimensionKey.WIDTH ->
                    if (isOptissime) parametricConfiguration.optissimeWidthDefault
                    else parametricConfiguration.widthDefault
            }

            // toInt drops any fraction, so bounds of 300.5 and 2400.9 give 300 and 2400; the
            // length filter then caps entry at four characters, the digit count of 2400.
            val min = minValue.toInt()
            val max = maxValue.toInt()
            // allow no more digits than the maximum has
            input.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(max.toString().length))

            val context = inputLayout.context
            val nameRes = when (key) {
                DimensionKey.DEPTH -> R.string.depth
                DimensionKey.HEIGHT -> R.string.height
                DimensionKey.WIDTH -> R.string.width
            }
            // For height with bounds 300 and 2400 the label is the localized name, then " (300 -
            // 2400 ", the localized millimetre unit and ")".
            rangeLabel = ScreenHelpers.asLabel(StringBuilder(50)
                    .append(ScreenHelpers.getString(context, nameRes))
                    .append(" (")
                    .append(BigDecimal(min))
                    .append(" - ")
                    .append(max)
                    .append(" ")
                    .append(ScreenHelpers.getString(context, R.string.mm))
                    .append(")")
                    .toString())
            // The truncated integer bounds are passed as format arguments to the dimension's error
            // string resource.
            errorMessage = ScreenHelpers.getString(context, errorRes, min, max)
        }
    }

    /**
     * Holds the grid, the yes/no radio group and the fields built for the current view; the grid
     * and radio group are looked up lazily on first use.
     */
    class DimensionsViewHolder(root: View) : CatalogParametricBaseFragment.Holder(root) {
        val gridLayout: GridLayout by lazy { findView(R.id.fragment_parametric_dimensions_grid) as GridLayout }
        /**
         * LinkedHashMap keeps insertion order, so the layout-time fill and saveSelection visit
         * fields in the order they were added to the grid.
         */
        val inputs: MutableMap<DimensionKey, DimensionField> = LinkedHashMap()
        val radioGroup: RadioGroup by lazy { findView(R.id.fragment_parametric_radiogroup) as RadioGroup }

        /**
         * Dropping the fields keeps a rebuilt view from holding on to inputs of the old one.
         */
        override fun reset() {
            inputs.clear()
        }

        override fun onRestoreState(savedState: Bundle?) {}
    }

    /**
     * In optissime mode this heading takes the place of the height field, above the width field.
     */
    private fun addOptissimeTitle(inflater: LayoutInflater) {
        withViewHolder { it: DimensionsViewHolder ->
            val textView = inflater
                    .inflate(R.layout.fragment_parametric_center_title, it.gridLayout, false) as TextView
            textView.text = getString(R.string.sentence_optimum_specification)
            //this ensures we center the view horizontally
            val params = textView.layoutParams as GridLayout.LayoutParams
            // UNDEFINED start, a span of columnCount and weight 1 make the title cover every
            // column, one or two depending on the grid setup.
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, it.gridLayout.columnCount, 1f)
            params.setGravity(Gravity.CENTER)
            params.width = 0 //dummy value so that it's maximized

            it.gridLayout.addView(textView, params)
        }
    }

    /**
     * Adds the heading that sits between the width field and the depth field.
     */
    private fun addNicheTitle(inflater: LayoutInflater) {
        withViewHolder { it: DimensionsViewHolder ->
            val textView = inflater
                    .inflate(R.layout.fragment_parametric_center_title, it.gridLayout, false) as TextView
            textView.text = getString(R.string.sentence_dimensions_of_the_niche)
            //this ensures we center the view horizontally
            val params = textView.layoutParams as GridLayout.LayoutParams
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, it.gridLayout.columnCount, 1f)
            params.setGravity(Gravity.CENTER)
            params.width = 0 //dummy value so that it's maximized

            it.gridLayout.addView(textView, params)
        }
    }

    /**
     * Shows or hides the depth field; it has no effect until a DEPTH field exists in inputs.
     */
    private fun updateDepthField(depthIsZero: Boolean, speed: AnimationSpeed) {
        withViewHolder { it: DimensionsViewHolder ->
            if (speed != AnimationSpeed.INSTANT) {
                // The delayed transition animates the grid's re-layout after the visibility
                // change; INSTANT skips it so the first state appears without motion.
                TransitionManager.beginDelayedTransition(it.gridLayout)
            }
            // GONE rather than INVISIBLE lets the grid reclaim the depth row's space.
            it.inputs[DimensionKey.DEPTH]?.mainView?.visibility =
                    if (depthIsZero) View.GONE else View.VISIBLE
        }
    }

    override val title: String get() = getString(R.string.dimensions_of_the_niche)

    override val excludedAttributes: Array<DimensionKey>
            get() = arrayOf()
    override val configuredAttributes: Array<ParametricKey> get() = arrayOf()

    override val endActionLabel: String get() = getString(R.string.next)

    /**
     * Clears the item count and item width parameters before binding the catalog item; nothing
     * happens when there is no controller.
     */
    override fun refreshData() {
        catalogController?.let {
            it.parameters.put(ParametricKey.ITEM_COUNT, null)
            it.parameters.put(ParametricKey.ITEM_WIDTH, null)
            it.parameters.bind(catalogItem)
        }
    }

    private fun isOptissime(): Boolean =
            catalogItem.displayMode == CatalogItem.DisplayMode.PARAMETRIC_DIMENSIONS_OPTISSIME

    /**
     * Each existing field shows its error message if its key is in invalidBigDecimals and has its
     * error cleared otherwise, so two empty sets clear every field's error; the integer set is not
     * read here.
     */
    override fun onInvalidValues(
            invalidBigDecimals: Set<DimensionKey?>,
            invalidIntegers: Set<ParametricKey?>) {
        withViewHolder { it: DimensionsViewHolder ->
            for (dim in DimensionKey.values()) {
                it.inputs[dim]?.let { field ->
                    field.inputLayout.error =
                            if (invalidBigDecimals.contains(dim)) { field.errorMessage } else { null }
                }
            }
        }
    }

    /**
     * Relies on a non-null controller and on the fields built in onCreateView.
     */
    override fun saveSelection() {
        withViewHolder { it: DimensionsViewHolder ->
            val state = catalogController!!.parameters
            val isYes = it.radioGroup.checkedRadioButtonId == R.id.fragment_parametric_radio_yes
            it.inputs.forEach { (key, field) ->
                val value: BigDecimal? =
                        if (key == DimensionKey.DEPTH && isYes) {
                            BigDecimal.ZERO
                        } else {
                            // Values outside the field's bounds become null; with bounds 300 to
                            // 2400, an entry of 250 is stored as null.
                            field.input.getDecimalValue(true)
                                    .takeIf { value -> isInRange(field, value) }
                        }
                state.set(key, value)
                // Non-zero values are cached in DEFAULT_VALUES for later instances; zero or null
                // removes the key, so a cleared field does not bring back an old value.
                value?.takeIf { it != BigDecimal.ZERO }
                        ?.also { DEFAULT_VALUES[key] = it }
                        ?: run { DEFAULT_VALUES.remove(key) }
            }
            state.type =
                    if (isOptissime()) {
                        ParametricType.OPTIMUM_OPTISSIME
                    } else {
                        ParametricType.OPTIMUM_CLASSIC
                    }

            // Optissime mode builds no height field, so height never comes from inputs and is set
            // here from the configuration's optissime default.
            if (isOptissime()) {
                state.set(
                        DimensionKey.HEIGHT,
                        catalogItem.parametricConfiguration!!.optissimeHeightDefault)
            }
        }
    }

    override val layoutResId: Int get() = R.layout.fragment_parametric_dimensions

    override fun createViewHolder(root: View): ViewContent = DimensionsViewHolder(root)

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        val root = super.onCreateView(inflater, container, savedInstanceState)

        withViewHolder { it: DimensionsViewHolder ->
            val grid = it.gridLayout
            val isTablet = it.isTablet
            // Two columns only on a tablet in landscape; otherwise everything stacks in one
            // column.
            grid.columnCount = if (isTablet && it.isLandscape) 2 else 1
            // The order of these calls fixes the grid order: a title or the height field, then
            // width, the niche title, then depth.
            if (isOptissime()) {
                addOptissimeTitle(inflater)
            } else {
                addDimensionField(inflater, DimensionKey.HEIGHT)
            }
            addDimensionField(inflater, DimensionKey.WIDTH)
            addNicheTitle(inflater)
            addDimensionField(inflater, DimensionKey.DEPTH)
            // Depth visibility first follows the radio group's current state without animation,
            // then tracks changes with animation.
            val depthIsZero = it.radioGroup.checkedRadioButtonId == R.id.fragment_parametric_radio_yes
            updateDepthField(depthIsZero, AnimationSpeed.INSTANT)
            it.radioGroup.setOnCheckedChangeListener { _, id -> updateDepthField(id == R.id.fragment_parametric_radio_yes, AnimationSpeed.ANIMATE) }
        }

        // Runs once the view is laid out, with the view holder as receiver.
        runWhenLaidOut { val viewHolder = this as DimensionsViewHolder
            viewHolder.inputs.forEach { (key, field) ->
                field.inputLayout.isHintAnimationEnabled = false
                // Chooses the first value: the controller's value if in range and non-zero, else
                // the cached value if in range, else the configuration default. A stored depth of
                // 0 is skipped, and a cached 800 within the bounds is then shown.
                val default = catalogController!!.parameters.get(key)
                        .takeIf { isInRange(field, it) }
                        ?.takeIf { it != BigDecimal.ZERO }
                        ?: DEFAULT_VALUES[key]
                                .takeIf { isInRange(field, it) }
                        ?: field.defaultValue

                default
                        ?.let { field.input.setValue(it) }
                        ?: field.input.setText(null)
                // Re-enabled only after the text is set, so filling the field does not animate the
                // hint.
                field.inputLayout.isHintAnimationEnabled = true

                // Clears the errors of every field; it runs once per field inside the loop.
                onInvalidValues(emptySet(), emptySet())
            }
        }

        return root
    }

    /**
     * Inflates the phone or tablet layout for one dimension, wraps it in a DimensionField, sets
     * the range label as hint and appends it to the grid; the catalog item must have a parametric
     * configuration.
     */
    private fun addDimensionField(inflater: LayoutInflater, dimension: DimensionKey) {
        withViewHolder { it: DimensionsViewHolder ->
            val tablet = it.isTablet
            val optissime = isOptissime()

            val added = inflater
                    .inflate(
                            if (tablet) {
                                R.layout.fragment_parametric_dimension_tablet
                            } else {
                                R.layout.fragment_parametric_dimension_phone
                            },
                            it.gridLayout,
                            false)

            val layout = added.findViewById<TextInputLayout>(R.id.fragment_parametric_dimension_input_layout)
            val input = added.findViewById<DecimalEditText>(R.id.fragment_parametric_dimension_input)

            val field = DimensionField(added, layout, input, dimension, catalogItem.parametricConfiguration!!, optissime)

            field.inputLayout.hint = field.rangeLabel

            // Recorded in inputs before the view joins the grid, replacing any earlier field for
            // the same key.
            it.inputs[dimension] = field
            it.gridLayout.addView(added)
        }
    }

    /**
     * isInRange treats null as out of range and includes both bounds, so with bounds 300 to 2400
     * both 300 and 2400 pass.
     */
    companion object {
        /**
         * Held in the companion object, so the cache is shared by every instance of this fragment
         * for the life of the process.
         */
        private val DEFAULT_VALUES = HashMap<DimensionKey, BigDecimal>()

        /* Returns if the value is ok */
        fun isInRange(field: DimensionField, value: BigDecimal?): Boolean =
                value?.let { it >= field.minValue && it <= field.maxValue }
                        ?: false
    }
}
