/*
 * Holds two pieces that the catalog's screens share. SearchProvider builds one input per simple
 * field when search is enabled and fills the inputs from the bound FurnitureSearch. On validation
 * it writes the inputs back into the search and asks the CatalogController to search.
 * BottomButtons shows or hides buttons by key, and hides the whole bar with an animation once no
 * button is visible. Before bind, the validate button has no listener and reset does nothing.
 */
package com.talrerel.osmose.android.interfaces.controllers

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import app.project.ui.AnimationSpeed
import app.project.ui.AnimationType
import app.project.ui.ViewAnimator
import app.ui.showcase.ScreenBase
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureField
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch

/** The parts that the catalog's screens share: the search form and the bottom buttons. */
object ControllerBase {

    /**
     * The search form of a screen: one text input per field of [simpleFields], a search button that
     * runs the search the inputs hold, and a reset button.
     */
    abstract class SearchProvider<F : FurnitureField>(root: View) : ScreenBase(root) {
        abstract val simpleFields: List<F>
        abstract val advancedFields: List<F>

        abstract fun hasAdvancedSearch(): Boolean
        abstract fun isSearchEnabled(): Boolean
        abstract fun getFieldTitle(context: Context, item: F): String
        abstract fun getFieldSubtitle(context: Context, item: F): String
        abstract fun getFieldDescription(context: Context, item: F): String
        abstract fun getFieldPlaceholder(context: Context, item: F): String
        abstract fun getFieldSpan(item: F, isSimple: Boolean): Int
        abstract fun getFieldType(item: F, isSimple: Boolean): Int

        private val form: View = findView(R.id.fragment_catalog_search)
        private val fields: LinearLayout = findView(R.id.fragment_catalog_search_fields)
        private val inputs = LinkedHashMap<F, EditText>()
        private var search: FurnitureSearch? = null
        /**
         * Starts as a no-op, so reset does nothing until bind supplies the clear callback.
         */
        private var clear: () -> Unit = {}

        val isVisible: Boolean get() = form.visibility == View.VISIBLE

        fun bind(
            search: FurnitureSearch, controller: CatalogController, smallScreen: Boolean, searchResults: Boolean,
            reset: () -> Unit, clear: () -> Unit
        ) {
            this.search = search
            this.clear = clear
            findView<View>(R.id.fragment_catalog_search_reset).setOnClickListener { reset() }
            findView<View>(R.id.fragment_catalog_search_validate).setOnClickListener {
                // Each input's text is copied into search.values under its field before the search
                // runs, so only validation changes the search, not typing.
                inputs.forEach { (field, input) -> search.values[field] = input.text.toString() }
                controller.search()
            }
        }

        fun onCreate(savedState: Bundle?) = buildInputs()

        /** Builds an input for each field of the current catalog. */
        private fun buildInputs() {
            // Both the map and the views are emptied first, so a rebuild never leaves duplicate
            // inputs.
            inputs.clear()
            fields.removeAllViews()
            // With search disabled, the form is left with no inputs at all; only simpleFields ever
            // get an input.
            if (!isSearchEnabled()) return
            simpleFields.forEach { field ->
                inputs[field] = EditText(context).also {
                    it.hint = getFieldPlaceholder(context, field)
                    fields.addView(it)
                }
            }
        }

        /** The inputs show the search's texts. */
        fun onStart() = inputs.forEach { (field, input) -> input.setText(search?.values?.get(field)) }

        fun setSearchVisible(visible: Boolean) = animateVisibility(visible, AnimationSpeed.INSTANT)

        fun animateVisibility(visible: Boolean, speed: AnimationSpeed) {
            // Asking for the current state does nothing, so repeated calls replay no animation.
            if (visible == isVisible) return
            if (visible) {
                // Showing the form rebuilds the inputs and fills them from the search, so text
                // that was typed but never validated is gone when the form shows again.
                buildInputs()
                onStart()
            }
            form.visibility = if (visible) View.VISIBLE else View.GONE
            ViewAnimator(form, if (visible) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT, null).apply {
                setSpeed(speed)
                start()
            }
        }

        /** Empties the search and its inputs. */
        fun reset() = clear()

        /**
         * Only the inputs are emptied; search.values keep their texts until the next validation
         * overwrites them.
         */
        fun resetFields() = inputs.values.forEach { it.text = null }
    }

    /** The bottom buttons of a screen, by key: a disabled button is hidden, and the bar with no button. */
    class BottomButtons(
        private val container: View,
        private val showType: AnimationType,
        private val hideType: AnimationType,
        private val views: Map<*, View>
    ) {
        /**
         * The !! throws NullPointerException for a key that the map lacks.
         */
        fun viewOf(key: Any): View = views[key]!!

        fun setEnabled(key: Any, enabled: Boolean) {
            viewOf(key).visibility = if (enabled) View.VISIBLE else View.GONE
            // For example, with two visible buttons, disabling one keeps the bar. Disabling the
            // second leaves none visible, so the bar goes GONE and plays hideType.
            val shown = views.values.any { it.visibility == View.VISIBLE }
            // The bar is changed and animated only when its visibility must flip.
            if (shown != (container.visibility == View.VISIBLE)) {
                container.visibility = if (shown) View.VISIBLE else View.GONE
                ViewAnimator(container, if (shown) showType else hideType, null).start()
            }
        }
    }
}
