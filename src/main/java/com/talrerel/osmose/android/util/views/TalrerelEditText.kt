/*
 * A text field that keeps at most one watcher registered through setEditTextListener, detaching
 * the previous one before it attaches the next.
 */
package com.talrerel.osmose.android.util.views

import android.content.Context
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * The app's text field: it reports typing to one listener at a time.
 */
class TalrerelEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {
    private var editTextListener: TextWatcher? = null

    /** Replaces the listener told about typing; null detaches it. */
    fun setEditTextListener(listener: TextWatcher?) {
        // Without this removal, the old watcher would keep firing next to the new one. Watchers
        // added by other calls are left alone.
        editTextListener?.let { removeTextChangedListener(it) }
        editTextListener = listener
        listener?.let { addTextChangedListener(it) }
    }
}
