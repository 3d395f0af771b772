/*
 * Click handler of the contact form's send button: the form is checked first, then each field's
 * trimmed text is both stored for the next form and written as a labelled line of the mail body.
 * The non-null photo URIs become the mail's attachments, the mail goes out through a chooser, and
 * the form is reset right after the chooser is started.
 */
package app.catalog.multi

import android.content.Intent
import android.net.Uri
import android.view.View
import app.base.common.storage.prefs.PreferenceStore
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogContactFormFragment
import com.talrerel.osmose.android.poldem.noeme.R

/**
 * Sends the catalog's contact form once its required fields are filled: a mail to the catalog's
 * contact address with the fields in its text and the chosen photos attached. The contact details
 * are kept under their LAST_ keys for the next form, and the form starts anew.
 */
class ValidateClickListener(private val fragment: CatalogContactFormFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        val holder = CatalogContactFormFragment.FormHolder(fragment.requireView())
        // An invalid form stops here: nothing is stored and no mail is started.
        if (!CatalogContactFormFragment.validateForm(fragment, holder)) return
        val context = fragment.requireContext()
        // Each triple is the preference key, the label string and the field; the wish has no key,
        // so it goes into the mail but is never stored.
        val fields = listOf(
            Triple("LAST_COMPANY", R.string.company, holder.companyEdit), Triple("LAST_FIRST_NAME", R.string.firstname, holder.firstNameEdit),
            Triple("LAST_LAST_NAME", R.string.name, holder.lastNameEdit), Triple("LAST_EMAIL", R.string.email, holder.emailEdit),
            Triple("LAST_ADDRESS_STREET", R.string.street, holder.streetEdit), Triple("LAST_ADDRESS_ZIPCODE", R.string.postal_code, holder.zipcodeEdit),
            Triple("LAST_ADDRESS_CITY", R.string.city, holder.cityEdit), Triple(null, R.string.specify_wish, holder.wishEdit)
        )
        // Storing runs inside the join, once per field; a city field holding "  Lyon " gives the
        // line "<city label> : Lyon" and stores "Lyon".
        val body = fields.joinToString("\n") { (key, label, edit) ->
            val text = edit.text.toString().trim()
            key?.let { PreferenceStore.putString(context, it, text) }
            ScreenHelpers.getString(context, label) + " : " + text
        }
        // Empty slots are null, so with photos in slots 0 and 2 only, the mail gets two
        // attachments.
        val photos = ArrayList(fragment.photoUris.filterNotNull())
        val mail = Intent(Intent.ACTION_SEND_MULTIPLE).setType("message/rfc822")
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(ScreenHelpers.getString(context, R.string.contact_form_address)))
            .putExtra(Intent.EXTRA_SUBJECT, ScreenHelpers.getString(context, R.string.contact_form))
            .putExtra(Intent.EXTRA_TEXT, body)
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList<Uri>(photos))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        fragment.startActivity(Intent.createChooser(mail, ScreenHelpers.getString(context, R.string.contact_form)))
        CatalogContactFormFragment.initForm(fragment)
    }
}
