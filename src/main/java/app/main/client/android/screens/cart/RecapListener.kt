/*
 * Callbacks a recap list uses to reach its screen: the quote form's result, a configuration's
 * datasheet, and reloading the list.
 */
package app.main.client.android.screens.cart

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult

/** What a recap list asks of its screen. */
interface RecapListener {
    /** What the user typed in the quote form; null before it is filled. */
    fun senderFormResult(): SenderFormResult?
    fun showDatasheet(configuration: Configuration)
    fun refreshList()
}
