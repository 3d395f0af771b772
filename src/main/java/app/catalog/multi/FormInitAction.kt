/*
 * Clears the wish field and clicks each of the four photo remove buttons, so their own click
 * listeners empty the slots; the contact fields are left as typed.
 */
package app.catalog.multi

import com.talrerel.osmose.android.activities.fragments.catalog.CatalogContactFormFragment

/** Empties the form for a new request: the wish and the photos; the contact details stay. */
class FormInitAction(private val fragment: CatalogContactFormFragment) : (CatalogContactFormFragment.FormHolder) -> Unit {
    override fun invoke(holder: CatalogContactFormFragment.FormHolder) {
        holder.wishEdit.setText("")
        listOf(holder.removePhoto1Button, holder.removePhoto2Button, holder.removePhoto3Button, holder.removePhoto4Button)
            .forEach { it.performClick() }
    }
}
