/*
 * Offers two radio choices for a parametric item, the configuration's minimum and maximum door
 * size. Each choice is labelled with the door count that size gives at the current WIDTH.
 * onCreateView labels both buttons and checks the minimum one. saveSelection reads the checked
 * button and writes its door count to ITEM_COUNT and its truncated size to ITEM_WIDTH. refreshData
 * loads the displayable, non-room furniture of the item's category and hands the result to the
 * success and error handlers. Labels and saved values both go through getDoorSizeFor and
 * getDoorCountFor, so WIDTH must be set before either runs.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatRadioButton
import app.catalog.multi.FurnitureErrorHandler
import app.catalog.multi.FurnitureSuccessHandler
import app.controller.parametric.ParametricAttributes
import app.ui.showcase.ScreenBase
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.objects.server.ParametricConfiguration
import core.datalayer.DataCache
import core.datalayer.cached.FurnitureData as CatalogRepository
import java.math.BigDecimal

class CatalogParametricItemCountOptissimeFragment :
    CatalogParametricBaseFragment() {
    /**
     * Views are found lazily on first access; unlike the grid holder, this one has no reset of its
     * own.
     */
    class OptissimeHolder(root: View) : Holder(root) {
        val radioGroup: RadioGroup by lazy { findView(R.id.fragment_parametric_optissime_radiogroup) as RadioGroup }
        val minButton: AppCompatRadioButton by lazy { findView(R.id.fragment_parametric_optissime_radio_min) as AppCompatRadioButton }
        val maxButton: AppCompatRadioButton by lazy { findView(R.id.fragment_parametric_optissime_radio_max) as AppCompatRadioButton }

        override fun onRestoreState(outState: Bundle?) {
            // noop
        }
    }

    override val layoutResId: Int
        get() = R.layout.fragment_parametric_optissimeitemcount
    override val excludedAttributes: Array<ParametricAttributes.Key.Dimension>
        get() = arrayOf()
    override val configuredAttributes: Array<ParametricAttributes.Key.Kind>
        get() = arrayOf(
            ParametricAttributes.Key.Kind.ITEM_COUNT,
            ParametricAttributes.Key.Kind.ITEM_WIDTH
        )
    override val title: String
        get() = ScreenHelpers.getFragmentString(this, R.string.doors_count)
    /**
     * The label is fixed whatever catalogItem.action is, unlike the grid fragment, which switches
     * on the action.
     */
    override val endActionLabel: String
        get() = ScreenHelpers.getFragmentString(this, R.string.display_in_3d)

    override fun onInvalidValues(
        invalidBigDecimals: Set<ParametricAttributes.Key.Dimension?>,
        invalidIntegers: Set<ParametricAttributes.Key.Kind?>
    ) {
        // noop
    }

    override fun refreshData() {
        // The load runs through stateTracker under the "optissime_furniture" key; a null category
        // throws through the !!.
        stateTracker.execute("optissime_furniture") {
            val furnitures = DataCache.instance.getFurnitures().getByCategory(
                catalogItem.category!!,
                null,
                CatalogRepository.Visibility.ONLY_DISPLAYABLE,
                CatalogRepository.Rooms.EXCLUDE_ROOMS
            )
            // The stream is collected into one list before the handlers see it, so the success
            // handler gets the whole category at once.
            furnitures.toList()
                .subscribe(
                    FurnitureSuccessHandler(
                        this
                    ),
                    FurnitureErrorHandler(this)
                )
        }
    }

    override fun createViewHolder(root: View): ScreenBase {
        return OptissimeHolder(root)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = super.onCreateView(inflater, container, savedInstanceState)
        withViewHolder { holder: OptissimeHolder ->
            setButtonLabel(this, holder.minButton)
            setButtonLabel(this, holder.maxButton)
            // The minimum size is preselected, so a save made without any user choice stores the
            // minimum-size values.
            holder.radioGroup.check(holder.minButton.id)
        }
        return root
    }

    override fun saveSelection() {
        withViewHolder { holder: OptissimeHolder ->
            val button: RadioButton? = holder.radioGroup.findViewById(holder.radioGroup.checkedRadioButtonId)
            // toInt drops the fraction, for example a size of 59.9 is stored as 59.
            val width = button?.let { getDoorSizeFor(it).toInt() }
            val doors = button?.let { getDoorCountFor(it) }
            catalogController!!.parameters.put(ParametricAttributes.Key.Kind.ITEM_COUNT, doors)
            catalogController!!.parameters.put(ParametricAttributes.Key.Kind.ITEM_WIDTH, width)
        }
    }

    /**
     * Only the two radio ids are mapped to configured sizes; any other button throws.
     */
    fun getDoorSizeFor(button: RadioButton): BigDecimal {
        return when (button.id) {
            R.id.fragment_parametric_optissime_radio_max -> catalogItem.parametricConfiguration!!.optissimeDoorSizeMax
            R.id.fragment_parametric_optissime_radio_min -> catalogItem.parametricConfiguration!!.optissimeDoorSizeMin
            else -> throw IllegalArgumentException("Unsupported radio button id !")
        }
    }

    /**
     * The door count is derived from the button's size together with the current WIDTH, which must
     * be present or the !! throws.
     */
    fun getDoorCountFor(button: RadioButton): Int {
        val size = getDoorSizeFor(button)
        val width = catalogController!!.parameters
            .get(ParametricAttributes.Key.Dimension.WIDTH)!!
        return ParametricConfiguration.optissimeNumberOfDoorsFor(size, width)
    }

    companion object {
        /**
         * The string is formatted with the door count first and then the size truncated to an Int,
         * for example a size of 60.5 shows as 60. Because it calls getDoorCountFor, WIDTH must
         * already be set when onCreateView labels the buttons.
         */
        fun setButtonLabel(
            fragment: CatalogParametricItemCountOptissimeFragment,
            button: RadioButton
        ) {
            button.text = ScreenHelpers.getFragmentString(
                fragment,
                R.string.sentence_optissime_doors,
                fragment.getDoorCountFor(button),
                fragment.getDoorSizeFor(button).toInt()
            )
        }
    }
}
