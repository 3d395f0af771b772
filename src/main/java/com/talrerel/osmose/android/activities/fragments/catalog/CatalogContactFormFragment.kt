/*
 * Builds and runs a catalog contact form. onCreateView inflates the layout, fills titles and hints
 * from screen strings, prefills the contact fields from values saved under LAST_ keys in the
 * preference store, and wires the validate button and four photo slots to listener objects.
 * FormHolder finds each view lazily on first use, and runWithViewContent hands the holder to code
 * that needs the views. The companion's validateForm marks each blank required field with an
 * error, and bindPhotoButtons attaches add and remove listeners to each slot. onActivityResult
 * stores a picked image Uri in photoUris and shows it in the matching slot, so slot indexes must
 * agree across bindPhotoButtons, photoUris and the view lists.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.catalog.multi.FormInitAction
import app.catalog.multi.PhotoAddListener
import app.catalog.multi.PhotoRemoveListener
import app.catalog.multi.ValidateClickListener
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController
import app.ui.showcase.ScreenBase
import app.shared.android.util.lang.delegates.lazyinit.views.factory.LazyFactory
import app.base.common.storage.prefs.PreferenceStore as PreferencesStore
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.google.android.material.textfield.TextInputLayout
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.android.util.views.TalrerelEditText
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.TalrerelTextView

/**
 * The generic argument ties BaseFragment to FormHolder, and createViewHolder builds that holder
 * from the inflated root view.
 */
class CatalogContactFormFragment : BaseFragment<CatalogContactFormFragment.FormHolder>() {
    override fun createViewHolder(root: View): FormHolder = FormHolder(root)

    /**
     * Set in onAttach and null before the fragment is attached.
     */
    var catalogController: CatalogController? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Looks up the controller by targetedController. Both controllerProvider and
        // targetedController must be non-null here, or the !! throws NullPointerException. A
        // controller that is not a CatalogController fails the cast with ClassCastException.
        catalogController = controllerProvider!!.getController(targetedController!!) as CatalogController
            ?: throw ClassCastException(
                "${requireActivity().localClassName} must implement CatalogController"
            )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated first and the form is set up inside also, so the holder's lazy
        // lookups run against a view that already exists. The inflated view is what the method
        // returns.
        return inflateView(
            inflater,
            container,
            savedInstanceState,
            R.layout.fragment_catalog_contact_form
        ).also {
            // runWithViewContent runs the block with the FormHolder as receiver, which is why
            // holder is bound to this and the fragment must be named as
            // this@CatalogContactFormFragment.
            runWithViewContent {
                val holder = this
                holder.title.text = ScreenHelpers.getScreenString(holder, R.string.contact_form)
                holder.presentation.text = ScreenHelpers.getScreenString(holder, R.string.sentence_contact_form)

                holder.validateButton.text = ScreenHelpers.getScreenString(holder, R.string.validate)
                holder.validateButton.setOnClickListener(ValidateClickListener(this@CatalogContactFormFragment))

                // Required fields get a trailing "*" in their hint
                holder.companyLayout.hint = ScreenHelpers.getScreenString(holder, R.string.company)
                // Each contact edit text is prefilled from the value last saved under its LAST_
                // key, so a returning user does not have to retype contact details.
                holder.companyEdit.setText(PreferencesStore.getString(holder.context, "LAST_COMPANY"))
                holder.firstNameLayout.hint = ScreenHelpers.getScreenString(holder, R.string.firstname) + "*"
                holder.firstNameEdit.setText(PreferencesStore.getString(holder.context, "LAST_FIRST_NAME"))
                holder.lastNameLayout.hint = ScreenHelpers.getScreenString(holder, R.string.name) + "*"
                holder.lastNameEdit.setText(PreferencesStore.getString(holder.context, "LAST_LAST_NAME"))
                holder.emailLayout.hint = ScreenHelpers.getScreenString(holder, R.string.email) + "*"
                holder.emailEdit.setText(PreferencesStore.getString(holder.context, "LAST_EMAIL"))
                holder.streetLayout.hint = ScreenHelpers.getScreenString(holder, R.string.street)
                holder.streetEdit.setText(PreferencesStore.getString(holder.context, "LAST_ADDRESS_STREET"))
                holder.zipcodeLayout.hint = ScreenHelpers.getScreenString(holder, R.string.postal_code)
                holder.zipcodeEdit.setText(PreferencesStore.getString(holder.context, "LAST_ADDRESS_ZIPCODE"))
                holder.cityLayout.hint = ScreenHelpers.getScreenString(holder, R.string.city)
                holder.cityEdit.setText(PreferencesStore.getString(holder.context, "LAST_ADDRESS_CITY"))
                // The wish field gets the star but its text is not prefilled. First name, last
                // name, email and wish are exactly the four fields that validateForm requires,
                // matching the starred hints.
                holder.wishLayout.hint = ScreenHelpers.getScreenString(holder, R.string.specify_wish) + "*"

                holder.addPhotosTitle.text = ScreenHelpers.getScreenString(holder, R.string.add_photos)
                // Slot indexes 0 to 3 pair each add button, remove button and image view with the
                // same position in photoUris and in the view lists of onActivityResult. Adding a
                // slot needs all three updated and photoUris grown.
                bindPhotoButtons(
                    this@CatalogContactFormFragment,
                    holder.addPhoto1Button,
                    holder.removePhoto1Button,
                    holder.photo1, 0
                )
                bindPhotoButtons(
                    this@CatalogContactFormFragment,
                    holder.addPhoto2Button,
                    holder.removePhoto2Button,
                    holder.photo2, 1
                )
                bindPhotoButtons(
                    this@CatalogContactFormFragment,
                    holder.addPhoto3Button,
                    holder.removePhoto3Button,
                    holder.photo3, 2
                )
                bindPhotoButtons(
                    this@CatalogContactFormFragment,
                    holder.addPhoto4Button,
                    holder.removePhoto4Button,
                    holder.photo4, 3
                )
            }
        }
    }

    /**
     * Each property is resolved by findView the first time it is read and then kept. Each cast
     * throws ClassCastException if the layout puts a different view type under that id.
     */
    class FormHolder(root: View) : ScreenBase(root) {
        val title: TalrerelTextView by LazyFactory.lazyValue { findView(R.id.catalog_contact_form_title) as TalrerelTextView }
        val presentation: TalrerelTextView by LazyFactory.lazyValue { findView(R.id.catalog_contact_form_presentation) as TalrerelTextView }
        val validateButton: TalrerelButton by LazyFactory.lazyValue { findView(R.id.catalog_contact_form_validate) as TalrerelButton }
        val addPhotosTitle: TalrerelTextView by LazyFactory.lazyValue { findView(R.id.catalog_contact_form_add_photos_title) as TalrerelTextView }
        val photo1: TalrerelImageView by LazyFactory.lazyValue { findView(R.id.catalog_contact_form_photo_1) as TalrerelImageView }
        val addPhoto1Button: TalrerelImageButton by LazyFactory.lazyValue { findView(R.id.catalog_contact_form_add_photo_1) as TalrerelImageButton }
        val removePhoto1Button: TalrerelImageButton by LazyFactory.lazyValue { findView(R.id.catalog_contact_form_remove_photo_1) as TalrerelImageButton }
        val photo2: TalrerelImageView by LazyFactory.lazyValue { findView(R.id.catalog_contact_form_photo_2) as TalrerelImageView }
        val addPhoto2Button: TalrerelImageButton by LazyFactory.lazyValue { findView(R.id.catalog_contact_form_add_photo_2) as TalrerelImageButton }
        val removePhoto2Button: TalrerelImageButton by LazyFactory.lazyValue { findView(R.id.catalog_contact_form_remove_photo_2) as TalrerelImageButton }
        val photo3: TalrerelImageView by LazyFactory.lazyValue { findView(R.id.catalog_contact_form_photo_3) as TalrerelImageView }
        val addPhoto3Button: TalrerelImageButton by LazyFactory.lazyValue { findView(R.id.catalog_contact_form_add_photo_3) as TalrerelImageButton }
        val removePhoto3Button: TalrerelImageButton by LazyFactory.lazyValue { findView(R.id.catalog_contact_form_remove_photo_3) as TalrerelImageButton }
        val photo4: TalrerelImageView by LazyFactory.lazyValue { findView(R.id.catalog_contact_form_photo_4) as TalrerelImageView }
        val addPhoto4Button: TalrerelImageButton by LazyFactory.lazyValue { findView(R.id.catalog_contact_form_add_photo_4) as TalrerelImageButton }
        val removePhoto4Button: TalrerelImageButton by LazyFactory.lazyValue { findView(R.id.catalog_contact_form_remove_photo_4) as TalrerelImageButton }
        val companyLayout: TextInputLayout by LazyFactory.lazyValue { findView(R.id.catalog_contact_form_company) as TextInputLayout }
        val companyEdit: TalrerelEditText by LazyFactory.lazyValue { findView(R.id.catalog_contact_form_company_edit_text) as TalrerelEditText }
        val firstNameLayout: TextInputLayout by LazyFactory.lazyValue { findView(R.id.catalog_contact_form_first_name) as TextInputLayout }
        val firstNameEdit: TalrerelEditText by LazyFactory.lazyValue { findView(R.id.catalog_contact_form_first_name_edit_text) as TalrerelEditText }
        val lastNameLayout: TextInputLayout by LazyFactory.lazyValue { findView(R.id.catalog_contact_form_last_name) as TextInputLayout }
        val lastNameEdit: TalrerelEditText by LazyFactory.lazyValue { findView(R.id.catalog_contact_form_last_name_edit_text) as TalrerelEditText }
        val emailLayout: TextInputLayout by LazyFactory.lazyValue { findView(R.id.catalog_contact_form_email) as TextInputLayout }
        val emailEdit: TalrerelEditText by LazyFactory.lazyValue { findView(R.id.catalog_contact_form_email_edit_text) as TalrerelEditText }
        val streetLayout: TextInputLayout by LazyFactory.lazyValue { findView(R.id.catalog_contact_form_street) as TextInputLayout }
        val streetEdit: TalrerelEditText by LazyFactory.lazyValue { findView(R.id.catalog_contact_form_street_edit_text) as TalrerelEditText }
        val zipcodeLayout: TextInputLayout by LazyFactory.lazyValue { findView(R.id.catalog_contact_form_zipcode) as TextInputLayout }
        val zipcodeEdit: TalrerelEditText by LazyFactory.lazyValue { findView(R.id.catalog_contact_form_zipcode_edit_text) as TalrerelEditText }
        val cityLayout: TextInputLayout by LazyFactory.lazyValue { findView(R.id.catalog_contact_form_city) as TextInputLayout }
        val cityEdit: TalrerelEditText by LazyFactory.lazyValue { findView(R.id.catalog_contact_form_city_edit_text) as TalrerelEditText }
        val wishLayout: TextInputLayout by LazyFactory.lazyValue { findView(R.id.catalog_contact_form_wish) as TextInputLayout }
        val wishEdit: TalrerelEditText by LazyFactory.lazyValue { findView(R.id.catalog_contact_form_wish_edit_text) as TalrerelEditText }
    }

    companion object {
        /**
         * Checks every required field without stopping at the first failure, so one tap on
         * validate shows all errors at once. For example, a blank first name and a blank wish give
         * two errors and false, while the last name and email errors are cleared if those fields
         * have text.
         */
        fun validateForm(
            fragment: CatalogContactFormFragment,
            holder: FormHolder
        ): Boolean {
            var valid = true

            // isNullOrBlank treats whitespace-only text as empty, so "  " fails the check just
            // like an empty field.
            if (holder.firstNameEdit.text.isNullOrBlank()) {
                holder.firstNameLayout.error = ScreenHelpers.getScreenString(holder, R.string.sentence_warning_empty_fname)
                valid = false
            } else {
                // Clearing the error on success removes a message left by an earlier failed
                // attempt.
                holder.firstNameLayout.error = null
            }

            if (holder.lastNameEdit.text.isNullOrBlank()) {
                holder.lastNameLayout.error = ScreenHelpers.getScreenString(holder, R.string.sentence_warning_empty_lname)
                valid = false
            } else {
                holder.lastNameLayout.error = null
            }

            // Only blankness is tested, so any non-blank text such as "x" clears the email error.
            if (holder.emailEdit.text.isNullOrBlank()) {
                holder.emailLayout.error = ScreenHelpers.getScreenString(holder, R.string.error_bad_email)
                valid = false
            } else {
                holder.emailLayout.error = null
            }

            if (holder.wishEdit.text.isNullOrBlank()) {
                holder.wishLayout.error = ScreenHelpers.getScreenString(holder, R.string.sentence_warning_empty_wish)
                valid = false
            } else {
                holder.wishLayout.error = null
            }

            // True only when all four required fields hold non-blank text.
            return valid
        }

        fun bindPhotoButtons(
            fragment: CatalogContactFormFragment,
            addButton: TalrerelImageButton,
            removeButton: TalrerelImageButton,
            photoView: TalrerelImageView,
            index: Int
        ) {
            // Both listeners receive the same slot index, image view and remove button, so adding
            // and removing in one slot act on the same views. What each listener does on click is
            // decided by PhotoAddListener and PhotoRemoveListener.
            addButton.setOnClickListener(PhotoAddListener(fragment, index, photoView, removeButton))
            removeButton.setOnClickListener(PhotoRemoveListener(fragment, index, photoView, removeButton))
        }

        fun initForm(fragment: CatalogContactFormFragment) {
            // Wraps the fragment in a FormInitAction and hands it to runWithViewContent, so the
            // action runs against the form's view holder.
            fragment.runWithViewContent(FormInitAction(fragment))
        }
    }

    /**
     * One Uri per photo slot, index 0 to 3. A null entry means the slot has no picked photo.
     */
    val photoUris = arrayOfNulls<Uri>(4)

    /** The photo picked for the slot [requestCode] shows in it. */
    @Deprecated("The photo picker answers through the fragment's activity result.")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Returns early when the result is not RESULT_OK, when data is null, or when it carries no
        // Uri. A cancelled pick therefore leaves the slot unchanged.
        val uri = data?.data?.takeIf { resultCode == Activity.RESULT_OK } ?: return
        runWithViewContent {
            // requestCode is used directly as the slot index, so it must be 0 to 3. Any other code
            // throws an index exception here.
            photoUris[requestCode] = uri
            // The list order matches the slot numbers, so requestCode 2 puts the image into
            // photo3, and the next line makes removePhoto3Button visible.
            listOf(photo1, photo2, photo3, photo4)[requestCode].setImageURI(uri)
            listOf(removePhoto1Button, removePhoto2Button, removePhoto3Button, removePhoto4Button)[requestCode].visibility = View.VISIBLE
        }
    }
}
