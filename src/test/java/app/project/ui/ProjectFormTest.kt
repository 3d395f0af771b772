/*
 * Builds the project form with addInputs, which adds its fields to a layout and fills a map keyed
 * by InputType. That map then feeds updateCreationInfo and saveTag. The seller's login comes from
 * PreferenceStore's EMAIL entry unless the project has a USER_LOGIN tag, in which case the tag
 * wins. Both fields are per test instance, so each test starts with an empty layout and map.
 */
package app.project.ui

import android.widget.EditText
import android.widget.LinearLayout
import app.base.common.storage.prefs.PreferenceStore
import app.core.model.creation.CreationInfo
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The project form: its inputs, the seller taken from the stored login, and what an edit changes. */
@RunWith(RobolectricTestRunner::class)
class ProjectFormTest {
    private val container = LinearLayout(RuntimeEnvironment.getApplication())
    private val inputs = HashMap<InputType, EditText>()

    @Test
    fun theSellerIsTheStoredLoginUnlessTheProjectHasOneAndInputsStopAt50Characters() {
        PreferenceStore.preferences.edit().putString("EMAIL", "ann@shop.example").commit()
        // With the last argument true, the form has three inputs, and the login input is filled
        // from the stored preference.
        addInputs(Project(1L, "Den"), inputs, container, true)
        assertEquals(3, container.childCount)
        assertEquals("ann@shop.example", inputs[InputType.LOGIN]!!.text.toString())
        inputs[InputType.NAME]!!.setText("x".repeat(60))
        // A 60-character name is cut to 50 characters when it is set.
        assertEquals(50, inputs[InputType.NAME]!!.text.length)

        val tagged = Project(2L, "Hall").apply { tags.add(LocalTag("bob@shop.example", LocalTag.ProjectTagCategory.USER_LOGIN.dbValue)) }
        // The map is cleared before the second form so the lookup reads that form's inputs.
        inputs.clear()
        addInputs(tagged, inputs, container, true)
        assertEquals("bob@shop.example", inputs[InputType.LOGIN]!!.text.toString())
    }

    @Test
    fun onlyAChangedInputMarksTheProjectChangedAndAnEmptyOneClearsItsTag() {
        val project = Project(1L, "Den").apply { tags.add(LocalTag("Bob", LocalTag.ProjectTagCategory.CUSTOMER_NAME.dbValue)) }
        addInputs(project, inputs, container, false)
        val info = CreationInfo()
        updateCreationInfo(info, project, inputs)
        // Inputs that still hold the project's own values leave changed false.
        assertFalse(info.changed)
        inputs[InputType.CUSTOMER]!!.setText("")
        updateCreationInfo(info, project, inputs)
        assertTrue(info.changed)
        // Emptying the customer input marks the project changed and leaves no customer tag.
        assertNull(info.customerTag)
        saveTag(inputs, InputType.CUSTOMER, project)
        // saveTag with an empty input removes the project's CUSTOMER_NAME tag.
        assertNull(project.firstTagOfCategory(LocalTag.ProjectTagCategory.CUSTOMER_NAME))
    }
}
