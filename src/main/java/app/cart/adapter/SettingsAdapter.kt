/*
 * Shows a list of SettingsItem entries as rows, where each row wraps one item and picks its
 * layout, view holder and binding code from the item's type. SettingsRow chooses the layout
 * resource, creates a SettingsViewHolder that looks up only the views that type's layout holds,
 * and then fills those views from the matching SettingsItem subclass. The three when blocks over
 * the type must agree, because binding uses !! on the views the holder found, so a view that was
 * never looked up fails there. Row clicks reach the SettingsListener through onItemSelected, while
 * interactive controls get runnables posted to their views after binding, or step click listeners
 * for the slider.
 */
package app.cart.adapter

import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import app.project.ui.ViewUtils
import com.talrerel.osmose.android.interfaces.listeners.SettingsListener
import app.settings.items.ButtonLabelSetting
import app.settings.items.ButtonSetting
import app.settings.items.DecimalSetting
import app.settings.items.EditTextSetting
import app.settings.items.LicenseSetting
import app.settings.items.SettingsItem
import app.settings.items.SettingsItem.SettingsItemType
import app.settings.items.SliderSetting
import app.settings.items.SpinnerSetting
import app.settings.items.SubtitleSetting
import app.settings.items.SwitchSetting
import app.settings.items.TextSetting
import app.settings.items.TitleSetting
import com.google.android.material.textfield.TextInputLayout
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.DecimalEditText
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.android.util.views.TalrerelEditText
import com.talrerel.osmose.android.util.views.TalrerelTextView
import eu.davidea.flexibleadapter.FlexibleAdapter as g
import eu.davidea.flexibleadapter.items.IHeader
import eu.davidea.viewholders.FlexibleViewHolder as c
import ui.recycler.BaseItemAdapter
import ui.recycler.holder.BaseViewHolder
import ui.recycler.item.ContentListItem
import ui.recycler.item.ListItem
import ui.recycler.item.ListItem.ItemKind
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * An adapter to populate a list of [SettingsItem]s.
 *
 * @constructor Create a settings adapter with a context and a listener for setting item events.
 */
class SettingsAdapter(
    context: Fragment,
    private val listener: SettingsListener
) : BaseItemAdapter<SettingsAdapter.SettingsRow>() {
    var selectedPosition: Int? = null

    init {
        // Only a WeakReference to the fragment is kept, so the adapter does not stop the fragment
        // from being garbage-collected.
        fragmentReference = WeakReference(context)
    }

    /**
     * Only rows of kind OTHER are forwarded to the listener. Rows built with createRow are always
     * OTHER, so every settings row click reaches onItemClick. The method returns false in every
     * case.
     */
    override fun onItemSelected(item: SettingsRow, position: Int): Boolean {
        if (item.type() == ItemKind.OTHER) {
            // The cast relies on OTHER rows carrying a SettingsItem as content, which the first
            // SettingsRow constructor guarantees.
            listener.onItemClick(item.content as SettingsItem)
        }
        return false
    }

    /** Creates a new row item for a setting. */
    fun createRow(settingsItem: SettingsItem): SettingsRow = SettingsRow(settingsItem)

    /** A view holder for settings items. */
    class SettingsViewHolder : BaseViewHolder {
        // Every view field is nullable and stays null unless the setting type's layout holds that
        // view, so a holder is tied to the type it was created for.
        var label: TalrerelTextView? = null
        var valueText: TextView? = null
        var switchView: SwitchCompat? = null
        var spinner: Spinner? = null
        var slider: SeekBar? = null
        var previousButton: View? = null
        var nextButton: View? = null
        var editText: TalrerelEditText? = null
        var editTextLayout: TextInputLayout? = null
        var decimalEditText: DecimalEditText? = null
        var button1: TalrerelButton? = null
        var button2: TalrerelButton? = null
        var button3: TalrerelButton? = null

        /** Creates a holder without looking up any embedded views. */
        constructor(itemView: View, adapter: g<*>) : super(itemView, adapter)

        /** Creates a holder and finds the embedded views used by the given setting type. */
        constructor(itemView: View, type: SettingsItemType, adapter: g<*>) : super(
            itemView,
            adapter
        ) {
            // The views looked up here must be the same ones that bindViewHolderInternal
            // dereferences with !! for the same type; adding a view to one side without the other
            // gives a null at bind time.
            when (type) {
                SettingsItemType.BUTTONS -> {
                    button1 = itemView.findViewById(R.id.item_settings_button1)
                    button2 = itemView.findViewById(R.id.item_settings_button2)
                    button3 = itemView.findViewById(R.id.item_settings_button3)
                }
                SettingsItemType.BUTTON_LABEL -> {
                    button1 = itemView.findViewById(R.id.item_settings_button1)
                    label = itemView.findViewById(R.id.item_settings_label)
                }
                SettingsItemType.DECIMAL -> {
                    label = itemView.findViewById(R.id.item_settings_label)
                    decimalEditText = itemView.findViewById(R.id.item_settings_decimal)
                }
                SettingsItemType.EDIT_TEXT -> {
                    label = itemView.findViewById(R.id.item_settings_label)
                    editText = itemView.findViewById(R.id.item_settings_edittext)
                    editTextLayout = itemView.findViewById(R.id.item_settings_edittext_layout)
                }
                // License and subtitle rows show text only, so the label is their single view.
                SettingsItemType.LICENSE, SettingsItemType.SUBTITLE -> label =
                    itemView.findViewById(R.id.item_settings_label)
                SettingsItemType.SLIDER -> {
                    label = itemView.findViewById(R.id.item_settings_label)
                    slider = itemView.findViewById(R.id.item_settings_slider)
                    valueText = itemView.findViewById(R.id.item_settings_text)
                    previousButton = itemView.findViewById(R.id.item_settings_previous)
                    nextButton = itemView.findViewById(R.id.item_settings_next)
                }
                SettingsItemType.SPINNER -> {
                    label = itemView.findViewById(R.id.item_settings_label)
                    spinner = itemView.findViewById(R.id.item_settings_spinner)
                }
                SettingsItemType.SWITCH -> {
                    label = itemView.findViewById(R.id.item_settings_label)
                    switchView = itemView.findViewById(R.id.item_settings_switch)
                    // The listener is set once, when the holder is created, not on each bind, so
                    // tapping the label toggles whichever switch state the current binding set.
                    label!!.setOnClickListener { switchView!!.toggle() }
                }
                SettingsItemType.TEXT -> {
                    label = itemView.findViewById(R.id.item_settings_label)
                    valueText = itemView.findViewById(R.id.item_settings_text)
                }
                SettingsItemType.TITLE -> label = itemView.findViewById(R.id.item_settings_label)
                // These layouts have no views that need binding, so nothing is looked up.
                SettingsItemType.EMPTY, SettingsItemType.TALREREL, SettingsItemType.SEPARATOR -> {
                    /* Nothing to initialize. */
                }
                else -> throw IllegalArgumentException("Unsupported settings item type")
            }
        }
    }

    /** Represents a row in a settings list. */
    inner class SettingsRow : ContentListItem<SettingsItem, c, IHeader<*>> {

        /**
         * Exposes the outer adapter from the inner row class.
         */
        val adapter: SettingsAdapter get() = this@SettingsAdapter

        /** Creates a row for the given settings item. */
        constructor(settingsItem: SettingsItem) : super(ItemKind.OTHER, settingsItem, null, 0)

        /**
         * Passes its arguments straight to the ContentListItem constructor; no settings content is
         * set here.
         */
        constructor(b: Boolean, i: Int) : super(b, i, false)

        /**
         * Maps each setting type to its own layout, so rows of different types use different view
         * types. A type missing here throws IllegalArgumentException before any holder is built.
         */
        override fun getLayoutResInternal(): Int =
            when ((content as SettingsItem).type) {
                SettingsItemType.BUTTONS -> R.layout.item_settings_buttons
                SettingsItemType.BUTTON_LABEL -> R.layout.item_settings_button_label
                SettingsItemType.DECIMAL -> R.layout.item_settings_decimal
                SettingsItemType.EDIT_TEXT -> R.layout.item_settings_edittext
                SettingsItemType.EMPTY -> R.layout.item_settings_empty
                SettingsItemType.TALREREL -> R.layout.item_settings_talrerel
                SettingsItemType.LICENSE -> R.layout.item_settings_license
                SettingsItemType.SEPARATOR -> R.layout.item_settings_separator
                SettingsItemType.SLIDER -> R.layout.item_settings_slider
                SettingsItemType.SPINNER -> R.layout.item_settings_spinner
                SettingsItemType.SUBTITLE -> R.layout.item_settings_subtitle
                SettingsItemType.SWITCH -> R.layout.item_settings_switch
                SettingsItemType.TEXT -> R.layout.item_settings_text
                SettingsItemType.TITLE -> R.layout.item_settings_title
                else -> throw IllegalArgumentException("Unsupported settings item type")
            }

        /**
         * The content's type is passed along so the holder looks up exactly the views that this
         * layout contains.
         */
        override fun createViewHolderInternal(adapter: g<*>, itemView: View): c {
            val type = (content as SettingsItem).type
            return SettingsViewHolder(itemView, type, adapter)
        }

        override fun createEmptyViewHolderInternal(adapter: g<*>, itemView: View): c =
            SettingsViewHolder(itemView, adapter)

        /**
         * Each branch casts content to the SettingsItem subclass for its type and uses with, so
         * bare names such as title, value or selectedPosition resolve to that setting first.
         * Holders are reused, so branches reset every property they might have changed for an
         * earlier row.
         */
        override fun bindViewHolderInternal(adapter: g<*>, holder: c, position: Int, payloads: List<*>) {
            val settingsViewHolder = holder as SettingsViewHolder
            when ((content as SettingsItem).type) {
                SettingsItemType.BUTTONS -> with(content as ButtonSetting) {
                    settingsViewHolder.button1!!.text = buttonText
                    settingsViewHolder.button1!!.setOnClickListener(onClickListener)
                    // Only the first button is shown. The second and third are hidden and their
                    // text and listeners cleared, so a reused holder shows no stale buttons.
                    settingsViewHolder.button2!!.visibility = View.GONE
                    settingsViewHolder.button2!!.text = null
                    settingsViewHolder.button2!!.setOnClickListener(null)
                    settingsViewHolder.button3!!.visibility = View.GONE
                    settingsViewHolder.button3!!.text = null
                    settingsViewHolder.button3!!.setOnClickListener(null)
                }
                SettingsItemType.BUTTON_LABEL -> with(content as ButtonLabelSetting) {
                    settingsViewHolder.button1!!.text = buttonText
                    settingsViewHolder.button1!!.setOnClickListener(onClickListener)
                    settingsViewHolder.button1!!.isEnabled = isEnabled
                    settingsViewHolder.label!!.text = label
                    // A blank label is removed from the layout with GONE rather than left as empty
                    // space.
                    settingsViewHolder.label!!.visibility =
                        if (label.isNotBlank()) View.VISIBLE else View.GONE
                    // A positive labelColorRes is treated as a color resource id. Zero or a
                    // negative value falls back to the tertiary text color, which also undoes a
                    // custom color left by an earlier binding.
                    if (labelColorRes > 0) {
                        settingsViewHolder.label!!.setTextColor(
                            AppCompatResources.getColorStateList(
                                settingsViewHolder.label!!.context,
                                labelColorRes
                            )
                        )
                    } else {
                        settingsViewHolder.label!!.setTextColor(
                            ViewUtils.getColor(
                                settingsViewHolder.label!!.context,
                                R.color.tertiaryTextColor
                            )
                        )
                    }
                }
                SettingsItemType.DECIMAL -> with(content as DecimalSetting) {
                    settingsViewHolder.label!!.text = title
                    // The listener is cleared before configure and setValue, so setting up the
                    // field for this row does not report changes to a listener left from earlier.
                    settingsViewHolder.decimalEditText!!.setListener(null)
                    range.let {
                        // The range is applied before the value is set, so the value is placed
                        // into a field that already holds this setting's bounds, step and decimal
                        // places.
                        settingsViewHolder.decimalEditText!!.configure(
                            it.min,
                            it.max,
                            it.step,
                            it.decimalPlaces
                        )
                    }
                    settingsViewHolder.decimalEditText!!.setValue(value!!)
                    // Posting defers the runnable until after this binding pass, so it runs once
                    // the value above is in place. The integer passed differs for each control
                    // type that posts a SettingsRunnable.
                    settingsViewHolder.decimalEditText!!.post(
                        SettingsRunnable(
                            0,
                            settingsViewHolder,
                            this
                        )
                    )
                }
                SettingsItemType.EDIT_TEXT -> with(content as EditTextSetting) {
                    settingsViewHolder.label!!.text = title
                    when {
                        // Password fields get the visibility toggle icon, a password input type
                        // and a masking transformation.
                        isPassword -> {
                            settingsViewHolder.editTextLayout!!.endIconMode =
                                TextInputLayout.END_ICON_PASSWORD_TOGGLE
                            settingsViewHolder.editText!!.inputType =
                                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                            settingsViewHolder.editText!!.transformationMethod =
                                PasswordTransformationMethod.getInstance()
                        }
                        else -> {
                            // Visible-password variation with no suggestions shows plain text
                            // while keeping the keyboard from offering suggestions. Setting
                            // transformationMethod to null removes a mask that a reused holder may
                            // still have from a password row.
                            settingsViewHolder.editTextLayout!!.endIconMode =
                                TextInputLayout.END_ICON_NONE
                            settingsViewHolder.editText!!.inputType =
                                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            settingsViewHolder.editText!!.transformationMethod = null
                        }
                    }
                    // The listener is cleared before setText, so loading this row's text does not
                    // reach a listener from an earlier binding.
                    settingsViewHolder.editText!!.setEditTextListener(null)
                    settingsViewHolder.editText!!.setText(text)
                    // The row, holder, setting and adapter position are handed to the runnable,
                    // which runs after binding finishes.
                    settingsViewHolder.editText!!.post(
                        EditTextFocusRunnable(
                            this@SettingsRow,
                            settingsViewHolder,
                            this,
                            position
                        )
                    )
                }
                SettingsItemType.EMPTY, SettingsItemType.TALREREL, SettingsItemType.SEPARATOR -> {
                    /* Nothing to bind. */
                }
                SettingsItemType.LICENSE -> with(content as LicenseSetting) {
                    settingsViewHolder.label!!.text = text
                }
                SettingsItemType.SLIDER -> with(content as SliderSetting) {
                    settingsViewHolder.label!!.text = title
                    // The listener is cleared first, so setting max and progress below does not
                    // report a change to an earlier listener.
                    settingsViewHolder.slider!!.setOnSeekBarChangeListener(null)
                    // The SeekBar counts whole steps from min. For example, with min 0, max 10 and
                    // step 0.5, max becomes 20, and a value of 2.5 gives progress 5. toInt
                    // truncates any fractional quotient.
                    settingsViewHolder.slider!!.max = ((max - min) / step).toInt()
                    settingsViewHolder.slider!!.progress = ((value - min) / step).toInt()
                    // The label shows the value rounded to decimalPlaces with HALF_UP, so 1.25 at
                    // one decimal place becomes 1.3. toPlainString avoids exponent notation.
                    val text = BigDecimal(value).setScale(
                        decimalPlaces,
                        RoundingMode.HALF_UP
                    ).toPlainString()
                    settingsViewHolder.valueText!!.text = text
                    settingsViewHolder.slider!!.post(
                        SettingsRunnable(
                            1,
                            settingsViewHolder,
                            this
                        )
                    )
                    // The previous and next buttons get StepClickListeners built from the same
                    // setting, each with a different integer argument.
                    settingsViewHolder.previousButton!!.setOnClickListener(
                        StepClickListener(
                            0,
                            this
                        )
                    )
                    settingsViewHolder.nextButton!!.setOnClickListener(
                        StepClickListener(
                            1,
                            this
                        )
                    )
                }
                SettingsItemType.SPINNER -> with(content as SpinnerSetting) {
                    settingsViewHolder.label!!.text = title
                    // The listener is cleared before the adapter and selection are set, so binding
                    // does not fire a selection event.
                    settingsViewHolder.spinner!!.onItemSelectedListener = null
                    // Inside with, this is the SpinnerSetting, so the spinner gets the setting's
                    // own adapter, not the row's adapter property.
                    settingsViewHolder.spinner!!.adapter = this.adapter
                    // selectedPosition here resolves to the SpinnerSetting's property. Passing
                    // false selects the item without animating.
                    settingsViewHolder.spinner!!.setSelection(selectedPosition, false)
                    settingsViewHolder.spinner!!.post(
                        SettingsRunnable(
                            2,
                            settingsViewHolder,
                            this
                        )
                    )
                }
                SettingsItemType.SUBTITLE -> with(content as SubtitleSetting) {
                    settingsViewHolder.label!!.text = text
                }
                SettingsItemType.SWITCH -> with(content as SwitchSetting) {
                    settingsViewHolder.label!!.text = title
                    // Clearing the listener before setting isChecked keeps the programmatic state
                    // change from reaching a listener attached in an earlier binding.
                    settingsViewHolder.switchView!!.setOnCheckedChangeListener(null)
                    settingsViewHolder.switchView!!.isChecked = isChecked
                    settingsViewHolder.switchView!!.post(
                        SettingsRunnable(
                            3,
                            settingsViewHolder,
                            this
                        )
                    )
                }
                // Text rows are display only: a title and a value string, with no listeners.
                SettingsItemType.TEXT -> with(content as TextSetting) {
                    settingsViewHolder.label!!.text = title
                    settingsViewHolder.valueText!!.text = value
                }
                // Title rows set only the label text, like license and subtitle rows.
                SettingsItemType.TITLE -> with(content as TitleSetting) {
                    settingsViewHolder.label!!.text = text
                }
                else -> throw IllegalArgumentException("Unsupported settings item type")
            }
        }
    }
}
