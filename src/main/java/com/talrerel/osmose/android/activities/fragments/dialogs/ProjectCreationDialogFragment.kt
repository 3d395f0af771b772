/*
 * Shows a confirmation dialog whose body is a text field prefilled with the given project's name.
 * newInstance puts the title, the positive label and that name in the arguments. configureBuilder
 * builds the field and sets the result callback, and a positive answer passes the field's current
 * text to the listener's createProject. The listener comes only through setListener, not from the
 * arguments.
 */
package com.talrerel.osmose.android.activities.fragments.dialogs

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.ui.dialogs.ConfirmationDialog
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.presentation.state.ProjectCreationInfo
import com.talrerel.osmose.core.presentation.views.ProjectView

/** Asks the name of the project to create from the configurator's project; its listener creates it. */
class ProjectCreationDialogFragment : ConfirmationDialog() {
    /**
     * Not part of the arguments; while it is null, a positive answer does nothing.
     */
    private var listener: ProjectView? = null
    private lateinit var nameField: EditText

    fun setListener(listener: ProjectView) {
        this.listener = listener
    }

    override fun configureBuilder(builder: AlertDialog.Builder) {
        // A new field is made each time the builder is configured, starting with the name stored
        // under NAME_KEY.
        nameField = EditText(requireContext()).also { it.setText(requireArguments().getString(NAME_KEY)) }
        builder.setView(nameField)
        // Only the positive button acts; any other answer creates nothing.
        resultCallback = { _, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) listener?.createProject(ProjectCreationInfo(nameField.text.toString()))
        }
    }

    companion object {
        private const val NAME_KEY = "ProjectNameKey"

        @JvmStatic
        fun newInstance(context: Context, project: Project) = ProjectCreationDialogFragment().apply {
            arguments = Bundle().apply {
                putString(TITLE_KEY, context.getString(R.string.project_creation_title))
                putString(POSITIVE_TEXT_KEY, context.getString(R.string.validate))
                putString(NAME_KEY, project.name())
            }
        }
    }
}
