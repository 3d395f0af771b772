/*
 * Builds an editable project form and writes its values back to a CreationInfo or to the Project.
 * addInputs creates the fields through addInput and registers each EditText in a map keyed by
 * InputType. updateCreationInfo and saveTag later read that shared map and call resolveTag, which
 * compares a field's text with the project's first tag of a category. The customer and login
 * fields exist only when a resource flag is on, so a missing map entry is read as "no change".
 * addTags separately lists custom tags as plain text views.
 */
package app.project.ui

import android.text.InputFilter
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import app.core.model.creation.CreationInfo
import kotlin.Pair as MutablePair
import app.project.ui.showcase.ShowcaseInputFactory
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.LocalTag.ProjectTagCategory.CUSTOMER_NAME
import com.talrerel.osmose.core.model.objects.runtime.LocalTag.ProjectTagCategory.USER_LOGIN
import com.talrerel.osmose.core.model.objects.runtime.Project
import app.base.common.storage.prefs.PreferenceStore
import android.view.LayoutInflater
import android.widget.TextView

/**
 * Display the [Project] fields as inputs in [container].
 * They are accessible by and managed by [inputs].
 */
fun addInputs(
    project: Project,
    inputs: MutableMap<InputType, EditText>,
    container: ViewGroup,
    fillFromPreferences: Boolean,
    vararg externalListeners: View.OnFocusChangeListener
) {
    // This resource flag decides whether the form has only the name field or all three fields.
    val isCustomerVisible = container.resources.getBoolean(
        R.bool.enable_project_customer_field
    )
    addInput(
        InputType.NAME, project, inputs, container,
        fillFromPreferences, *externalListeners
    )

    if (isCustomerVisible) {
        // NAME was added just above, so the !! holds. Only the fields followed by another field
        // get IME_ACTION_NEXT, so LOGIN keeps its default keyboard action.
        inputs[InputType.NAME]!!.imeOptions = EditorInfo.IME_ACTION_NEXT
        addInput(
            InputType.CUSTOMER,
            project,
            inputs,
            container,
            fillFromPreferences,
            *externalListeners
        )
        inputs[InputType.CUSTOMER]!!.imeOptions = EditorInfo.IME_ACTION_NEXT
        addInput(
            InputType.LOGIN, project, inputs, container,
            fillFromPreferences, *externalListeners
        )
    }
}

/**
 * Update the [CreationInfo] from the inputs values: name, customer and login tags
 * and the changed flag.
 */
fun updateCreationInfo(
    creationInfo: CreationInfo,
    project: Project,
    inputs: Map<InputType, EditText>
) {
    var hasTagChanged: Boolean

    // This runs before any comparison, so the name check below sees creationInfo as it is after
    // loading project.
    creationInfo.loadProject(project)


    // Only NAME is handled in this loop. Customer and login go through resolveTag below, which
    // also covers their absence from the map.
    for ((key, value) in inputs) {
        when (key) {
            InputType.NAME -> {
                val input = value.text.toString() as String
                if (creationInfo.name != input) {
                    creationInfo.setName(input)
                    creationInfo.changed = true
                }
            }
            else -> {}
        }
    }


    // changed is OR'ed, so a true from the name step is never reset. For example, an unchanged
    // name with a customer field cleared from an existing tag yields (true, null), and changed
    // becomes true.
    with(resolveTag(inputs, InputType.CUSTOMER, CUSTOMER_NAME, project)) {
        hasTagChanged = first
        creationInfo.customerTag = second
        creationInfo.changed = creationInfo.changed or hasTagChanged
    }

    with(resolveTag(inputs, InputType.LOGIN, USER_LOGIN, project)) {
        hasTagChanged = first
        creationInfo.loginTag = second
        creationInfo.changed = creationInfo.changed or hasTagChanged
    }
}

fun addInput(
    inputType: InputType,
    project: Project,
    map: MutableMap<InputType, EditText>,
    group: ViewGroup,
    fillFromPreferences: Boolean,
    vararg listeners: View.OnFocusChangeListener
) {
    val title: Int
    val value: String

    // TAGS has no branch here, so passing it reaches the throwing else.
    when (inputType) {
        InputType.CUSTOMER -> {
            title = R.string.customer
            value = project.firstTagOfCategory(CUSTOMER_NAME)?.name() ?: ""
        }
        InputType.LOGIN -> {
            title = R.string.seller
            // The stored email is used only when the project has no login tag and
            // fillFromPreferences is true. Otherwise the field starts empty.
            value = project.firstTagOfCategory(USER_LOGIN)?.name() ?: run {
                val preferenceSellerName = if (fillFromPreferences) {
                    PreferenceStore.getEmail()
                } else {
                    null
                }
                preferenceSellerName ?: ""
            }
        }
        InputType.NAME -> {
            title = R.string.name
            value = project.name()
        }
        else -> throw IllegalArgumentException("Unsuported input type : $inputType")
    }

    val input = ShowcaseInputFactory.create(group, ScreenHelpers.getString(group.context, title), null, *listeners)
    if (inputType == InputType.LOGIN) {
        input.editText().inputType = android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
    }
    input.editText().setText(value)
    // The filter is set after setText, so the 50-character limit applies to later edits rather
    // than trimming the initial value.
    input.editText().filters =
        arrayOf(InputFilter.LengthFilter(50))
    // This entry is the only handle that updateCreationInfo, saveTag and resolveTag later use to
    // read the field.
    map[inputType] = input.editText()
    group.addView(input.view())
}

/**
 * Replaces the [Project] tag of the input's category when the input value changed it.
 */
fun saveTag(
    map: Map<InputType, EditText>,
    type: InputType,
    project: Project
) {
    val tagCategory: LocalTag.ProjectTagCategory = when (type) {
        InputType.CUSTOMER -> CUSTOMER_NAME
        InputType.LOGIN -> USER_LOGIN
        else -> throw IllegalArgumentException("Unsuported project input : $type")
    }

    val result = resolveTag(map, type, tagCategory, project)

    // The project is modified only when resolveTag reports a difference from its current tag.
    if (result.first) {
        project.replaceUniqueTagOfCategory(result.second, tagCategory)
    }
}

/**
 * Returns whether the input changes the tag of [tagCategory], and the resulting tag
 * (null when the input is empty).
 */
fun resolveTag(
    map: Map<InputType, EditText>,
    type: InputType,
    tagCategory: LocalTag.ProjectTagCategory,
    project: Project
): MutablePair<Boolean, LocalTag?> {
    var currentTag: LocalTag? = null
    var shouldAdd = false

    // For an empty input with a previous tag, currentTag becomes null and shouldAdd is true. With
    // no previous tag, null != null gives false. For a non-empty input whose text differs from the
    // previous tag's name, a new LocalTag is built, and shouldAdd is the result of comparing it
    // with the previous tag.
    map[type]?.let {
        val input = it.text.toString()
        val previousTag = project.firstTagOfCategory(tagCategory)
        currentTag = previousTag
        if (input.isEmpty()) {
            currentTag = null
        } else if (currentTag == null || currentTag?.name() != input) {
            currentTag = LocalTag(input, tagCategory.dbValue)
        }
        shouldAdd = previousTag != currentTag
    } ?: run {
        shouldAdd = false
        currentTag = project.firstTagOfCategory(tagCategory)
    }

    return MutablePair(shouldAdd, currentTag)
}

/** Shows the custom tags of [project] in [container]. */
fun addTags(inflater: LayoutInflater, container: ViewGroup, project: Project) {
    // Tags are matched by comparing their stored category with the CUSTOM category's dbValue.
    for (tag in project.tags.filter { it.category == LocalTag.ProjectTagCategory.CUSTOM.dbValue }) {
        container.addView(TextView(inflater.context).apply { text = tag.name() })
    }
}

/**
 * TAGS has no branch in addInput or saveTag, so passing it to either throws
 * IllegalArgumentException.
 */
enum class InputType {
    CUSTOMER,
    LOGIN,
    NAME,
    TAGS
}

enum class SuggestionType {
    TAGS_SUGGESTIONS,
}
