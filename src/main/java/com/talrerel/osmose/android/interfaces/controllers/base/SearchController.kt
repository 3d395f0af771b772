/*
 * Builds and drives a project search form. bind must come first: it stores the ProjectSearch, the
 * AppProjectController and the clear callback, and restore relies on them. restore carries the
 * search's values over to fresh fields, makes the search hold the form's own Field objects and
 * builds one row per field. While the form shows, each input then writes straight into its Field
 * and marks the controller as searching. Hiding through setVisible clears the search through the
 * stored callback, while collapse only hides the form.
 */
package com.talrerel.osmose.android.interfaces.controllers.base

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.project.ui.AnimationSpeed
import app.ui.showcase.ScreenBase
import com.talrerel.osmose.android.interfaces.controllers.AppProjectController
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType
import com.talrerel.osmose.core.model.enums.fields.FieldType
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Field
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch

/**
 * A search form: one row of inputs per field that [getSearchFields] gives, in the
 * `fragment_project_search` view of [root]. What the user types goes into the bound search, and
 * the controller loads its results again.
 */
abstract class SearchController(root: View) : ScreenBase(root) {
    private val form: View = findView(R.id.fragment_project_search)
    private val fieldsContainer: ViewGroup = findView(R.id.fragment_project_search_fields)
    /**
     * The map keeps insertion order, so onSearchInputsChanged sees the fields in form order.
     */
    private val inputs = LinkedHashMap<Field, Array<EditText>>()
    private var search: ProjectSearch? = null
    private var controller: AppProjectController? = null
    private var onClear: (() -> Unit)? = null

    val isVisible: Boolean
        get() = form.visibility == View.VISIBLE

    abstract fun getFieldTitle(context: Context, item: Field): String
    abstract fun getFieldSubtitle(context: Context, item: Field): String
    abstract fun getFieldHint(context: Context, item: Field): String
    abstract fun getFieldViewType(item: Field, forReceiver: Boolean): Int

    /** 2 for a field with two inputs (a minimum and a maximum), else 1. */
    abstract fun getFieldItemType(item: Field, forReceiver: Boolean): Int
    abstract fun getSearchFields(): List<Field>
    abstract fun getExtraFields(): List<Field>
    abstract fun isEditable(): Boolean
    abstract fun isCollapsible(): Boolean
    abstract fun getFieldTooltip(context: Context, item: Field): String

    /** The inputs of each field, once they are built. */
    abstract fun onSearchInputsChanged(items: Map<Field, Array<EditText>>)

    /** Binds the form to [search]; its reset button runs [onReset], hiding it runs [onClear]. */
    fun bind(
        search: ProjectSearch, controller: AppProjectController, inDrawer: Boolean, collapsed: Boolean,
        onReset: () -> Unit, onClear: () -> Unit
    ) {
        this.search = search
        this.controller = controller
        this.onClear = onClear
        findView<View>(R.id.fragment_project_search_reset).setOnClickListener { onReset() }
        // A collapsed form is hidden without calling onClear.
        if (collapsed) collapse()
    }

    /** Builds the inputs of the fields with the values that the bound search holds. */
    fun restore(savedInstanceState: Bundle?) {
        // Throws NullPointerException when bind has not run.
        val search = search!!
        val fields = getSearchFields() + getExtraFields()
        for (field in fields) {
            // Fields are matched by predefined. For example, a stored field with value "oak"
            // passes that value to the new field with the same predefined; new fields with no
            // match keep their own values.
            search.fields.find { it.predefined == field.predefined }?.let {
                field.value = it.value
                field.min = it.min
                field.max = it.max
            }
        }
        // The search then holds exactly the form's Field objects, the same objects that the
        // watchers write to.
        search.fields.clear()
        search.fields.addAll(fields)
        // The rows and the map are emptied, so a second restore does not duplicate them.
        fieldsContainer.removeAllViews()
        inputs.clear()
        for (field in fields) {
            val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
            row.addView(TextView(context).apply { text = getFieldTitle(context, field) })
            val twoInputs = getFieldItemType(field, false) == 2
            val texts = Array(if (twoInputs) 2 else 1) { index ->
                EditText(context).apply {
                    hint = getFieldHint(context, field)
                    if (field.type == FieldType.NUMERIC) inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                    // A MINMAX field shows min in input 0 and max in input 1, left empty when
                    // null; other fields show their value.
                    setText(if (field.searchType == FieldSearchType.MINMAX) (if (index == 0) field.min else field.max)?.toString() else field.value)
                    isEnabled = isEditable()
                    // The watcher is added after setText, so filling an input here does not write
                    // back into its field.
                    addTextChangedListener(InputWatcher(field, index))
                    // Width 0 with weight 1 splits the row's width left after the title equally
                    // between the inputs.
                    row.addView(this, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                }
            }
            inputs[field] = texts
            fieldsContainer.addView(row)
        }
        onSearchInputsChanged(inputs)
    }

    fun collapse() {
        // This only hides the form; unlike setVisible(false), it does not call onClear.
        form.visibility = View.GONE
    }

    /** Shows or hides the form; hiding it clears the search. */
    fun setVisible(visible: Boolean, speed: AnimationSpeed) {
        form.visibility = if (visible) View.VISIBLE else View.GONE
        // onClear runs on every hide, even when the form was already hidden.
        if (!visible) onClear?.invoke()
    }

    fun setEnabled(enabled: Boolean) {
        // Only inputs that are already built are changed; the next restore sets them back to
        // isEditable().
        inputs.values.forEach { texts -> texts.forEach { it.isEnabled = enabled } }
    }

    /** Empties the search and its inputs. */
    open fun reset() {
        search?.reset()
        // Setting "" fires the watchers. While the form shows, text fields become "", min and max
        // become null, and the controller is marked as searching.
        inputs.values.forEach { texts -> texts.forEach { it.setText("") } }
    }

    /** Puts what is typed in an input into its field, and searches again while the form shows. */
    private inner class InputWatcher(private val field: Field, private val index: Int) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            // Changes made while the form is hidden are not written to the field.
            if (!isVisible) return
            when {
                field.searchType != FieldSearchType.MINMAX -> field.value = s.toString()
                index == 0 -> field.min = s.toString().toDoubleOrNull()
                else -> field.max = s.toString().toDoubleOrNull()
            }
            // Every write made while the form shows marks the controller as searching.
            controller?.isSearch = true
        }
    }
}
