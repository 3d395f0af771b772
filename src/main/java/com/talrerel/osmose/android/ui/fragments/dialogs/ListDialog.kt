/*
 * Single-choice dialog whose whole setup travels in the fragment arguments: newInstance writes the
 * title, button label, items and selection, and onCreateDialog reads them back. The listener is a
 * plain field, so a recreated dialog has none until setListener is called again.
 */
package com.talrerel.osmose.android.ui.fragments.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.talrerel.osmose.android.interfaces.controllers.ProjectSortListener

/** A choice of one item of a list; the validate button hands the chosen item to the listener. */
class ListDialog : DialogFragment() {
    private var listener: ProjectSortListener? = null

    fun setListener(listener: ProjectSortListener?) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // newInstance always stores the items, so the !! holds for dialogs built through it.
        val items = args.getStringArrayList(ITEMS)!!
        // The choice is kept in the arguments, so a recreated dialog shows it.
        var checked = items.indexOf(args.getString(SELECTED))
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString(TITLE))
            .setSingleChoiceItems(items.toTypedArray(), checked) { _, which ->
                checked = which
                arguments?.putString(SELECTED, items[which])
            }
            .setPositiveButton(args.getString(OK)) { _, _ -> if (checked >= 0) listener?.onSortingSelected(items[checked]) }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    companion object {
        private const val TITLE = "TITLE"
        private const val OK = "OK"
        private const val ITEMS = "ITEMS"
        private const val SELECTED = "SELECTED"

        fun newInstance(
            key: Enum<*>, cancelable: Boolean, title: String, okLabel: String,
            items: List<String?>, selectedItem: String?
        ) = ListDialog().apply {
            isCancelable = cancelable
            arguments = Bundle().apply {
                putString(TITLE, title)
                putString(OK, okLabel)
                // Null entries become empty strings before they are stored.
                putStringArrayList(ITEMS, ArrayList(items.map { it.orEmpty() }))
                // A null or absent selection makes indexOf return -1. No row then starts checked,
                // and OK passes nothing on until the user picks a row.
                putString(SELECTED, selectedItem)
            }
        }
    }
}
