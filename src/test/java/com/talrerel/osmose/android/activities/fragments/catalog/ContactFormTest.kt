/*
 * Checks the catalog's contact form from start to finish under Robolectric. Each test fills the
 * cache with one company, one catalog and one category. It then opens the home screen, taps down
 * through the catalog to the form and drives the form's views directly. The main looper is paused,
 * so every click is followed by idle() to run the work it posts, and lists are measured and laid
 * out before their rows are read. Preferences carry the contact details between sends: the tests
 * check that they prefill the form and that a refused send leaves them unset.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.base.HomeNavigationActivity
import app.base.common.storage.prefs.PreferenceStore
import app.cache.manager.CacheManager.CacheType
import com.google.android.material.textfield.TextInputLayout
import com.talrerel.osmose.android.TestBackend
import com.talrerel.osmose.android.activities.fragments.home.HomeFragment
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.core.database.CacheHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.time.Duration

/** The catalog's contact form, which the category named by category_id_for_form_start opens. */
@RunWith(RobolectricTestRunner::class)
class ContactFormTest {

    /**
     * Runs before every test so that the catalog screen has one catalog with a single category;
     * that category's row is what openForm taps second.
     */
    @Before
    fun fillCache() {
        val manager = CacheHolder.instance!!.cacheManager
        // Local helper that saves the given rows into the cache of that type, creating the cache
        // on first use.
        fun save(type: CacheType, vararg rows: Map<String, Any?>) = manager.getOrCreateCache(type).save(rows.toList())
        save(CacheType.COMPANIES, mapOf("_id" to 1L))
        save(CacheType.CATALOGS, mapOf("_id" to 1L, "name" to "Living room", "company_id" to 1L))
        save(CacheType.CATEGORIES, mapOf("_id" to 5L, "name" to "Contact us", "catalog_id" to 1L, "position" to 1L))
    }

    /**
     * Advances the paused main looper by two seconds, running the work that clicks and fragment
     * transactions post.
     */
    private fun idle() = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2))

    /**
     * Returns the item views of the fragment's recycler. Measuring it and laying it out on a 1000
     * by 4000 box makes it bind view holders; positions that still have none are dropped by
     * mapNotNull instead of failing.
     */
    private fun Fragment.rows(): List<View> = requireView().findViewById<RecyclerView>(R.id.recycler).let { recycler ->
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 4000)
        (0 until recycler.adapter!!.itemCount).mapNotNull { recycler.findViewHolderForAdapterPosition(it)?.itemView }
    }

    /**
     * Opens the home screen and taps its secondary button to show the catalog. It then taps the
     * first row twice: first the catalog list's only catalog, then that catalog's only category,
     * which shows the contact form.
     */
    private fun openForm(): Pair<HomeNavigationActivity, CatalogContactFormFragment> {
        val activity = Robolectric.buildActivity(HomeNavigationActivity::class.java).setup().get()
        idle()
        activity.findViewById<View>(R.id.fragment_home_secondary_button).performClick()
        idle()
        // The catalog's current screen, which is the single child of the CatalogFragment nested in
        // the HomeFragment. It is looked up again on each call because every tap replaces it.
        fun screen() = activity.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<CatalogFragment>().single().childFragmentManager.fragments.single()
        repeat(2) {
            // Waits until the list has rows before tapping, since its content is not there as soon
            // as the screen is shown.
            TestBackend.await { screen().rows().isNotEmpty() }
            screen().rows()[0].performClick()
            idle()
        }
        // The cast fails the test if the category opened any screen other than the form.
        return activity to screen() as CatalogContactFormFragment
    }

    private fun CatalogContactFormFragment.edit(id: Int) = requireView().findViewById<EditText>(id)

    @Test
    fun theFormIsPrefilledTakesPhotosAndSendsAMailKeepingTheContactDetails() {
        // commit writes the details synchronously, before the form reads them to prefill its
        // fields.
        PreferenceStore.preferences.edit().putString("LAST_FIRST_NAME", "Ana").putString("LAST_LAST_NAME", "Silva")
            .putString("LAST_EMAIL", "ana@example.org").commit()
        val (activity, form) = openForm()
        assertEquals("Ana", form.edit(R.id.catalog_contact_form_first_name_edit_text).text.toString())

        form.requireView().findViewById<View>(R.id.catalog_contact_form_add_photo_2).performClick()
        // The add-photo button starts a content picker, and the shadow records the request so that
        // its result can be fed back.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        // Gives the picked URI an empty readable stream in the shadow content resolver before the
        // result is delivered.
        shadowOf(activity.contentResolver).registerInputStream(Uri.parse("content://photos/7"), ByteArrayInputStream(ByteArray(0)))
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://photos/7")))
        // The second slot's remove button shows once a photo is in that slot.
        assertEquals(View.VISIBLE, form.requireView().findViewById<View>(R.id.catalog_contact_form_remove_photo_2).visibility)

        form.edit(R.id.catalog_contact_form_email_edit_text).setText("ana@shop.example")
        form.edit(R.id.catalog_contact_form_wish_edit_text).setText("A sofa for a small room")
        form.requireView().findViewById<View>(R.id.catalog_contact_form_validate).performClick()
        // The started activity carries the mail intent in its EXTRA_INTENT extra, not as itself.
        val mail = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.action)
        // The body holds the email typed into the form, not the prefilled one.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Email : ana@shop.example\n"))
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("Your wish : A sofa for a small room"))
        assertEquals(listOf(Uri.parse("content://photos/7")), mail.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM))
        // A successful send stores the typed email as the last one, replacing the prefilled value.
        assertEquals("ana@shop.example", PreferenceStore.preferences.getString("LAST_EMAIL", null))
        // After the send, the wish is cleared and the photo slot emptied, while the contact
        // details stay for the next message.
        assertEquals("", form.edit(R.id.catalog_contact_form_wish_edit_text).text.toString())
        assertEquals(View.GONE, form.requireView().findViewById<View>(R.id.catalog_contact_form_remove_photo_2).visibility)
    }

    @Test
    fun anEmptyRequiredFieldIsShownMissingAndNothingIsSent() {
        val (activity, form) = openForm()
        form.edit(R.id.catalog_contact_form_first_name_edit_text).setText("Ana")
        // A value of only spaces counts as empty, like the email that is never filled in.
        form.edit(R.id.catalog_contact_form_last_name_edit_text).setText("  ")
        form.edit(R.id.catalog_contact_form_wish_edit_text).setText("A bed")
        form.requireView().findViewById<View>(R.id.catalog_contact_form_validate).performClick()
        fun error(id: Int) = form.requireView().findViewById<TextInputLayout>(id).error?.toString()
        // Errors are listed in the order first name, last name, email, wish; only the two empty
        // fields get one.
        assertEquals(listOf(null, "Please enter your name", "Please enter your email address", null),
            listOf(R.id.catalog_contact_form_first_name, R.id.catalog_contact_form_last_name, R.id.catalog_contact_form_email,
                R.id.catalog_contact_form_wish).map(::error))
        // No activity was started, so no mail left the form.
        assertNull(shadowOf(activity).nextStartedActivity)
        // The first name was valid but is not stored either, since details are saved only on a
        // send.
        assertNull(PreferenceStore.preferences.getString("LAST_FIRST_NAME", null))
    }
}
