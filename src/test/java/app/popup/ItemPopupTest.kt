/*
 * Checks ItemPopup inside a plain activity, using an item with three photos and a one-photo copy
 * that delegates everything else to it. The popup is built into a FrameLayout and shown with
 * instant animations; settle then advances the main looper two seconds so queued work finishes
 * before views are read. hide reports whether anything was shown to hide, and saveState writes the
 * popup's state under a key that begins with the tag given to the popup.
 */
package app.popup

import android.app.Activity
import android.os.Bundle
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.FrameLayout
import app.project.ui.AnimationSpeed
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.layouts.FixedViewPager
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.objects.server.Document
import com.talrerel.osmose.core.model.objects.server.Photo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ItemPopupTest {

    private val listener = object : ItemPopup.PopupListener {
        override fun onDetails(item: ItemPopup.PopupItem) {}
        override fun onClose() {}
        override fun onVisualize(item: ItemPopup.PopupItem) {}
    }

    private val item = object : ItemPopup.PopupItem {
        override fun getTitle() = "Sofa"
        override fun description() = "Three seats"
        override fun photos(): MutableCollection<Photo?> =
            (1L..3L).map { Photo(Document(mapOf("_id" to it, "url" to "http://localhost/$it.jpg"))) }.toMutableList()
        override fun hasDatasheet() = false
        override fun isDisplayable() = true
        override fun price(): String? = null
    }

    /**
     * Kotlin delegation: only photos differs, keeping the first of the item's three.
     */
    private val single = object : ItemPopup.PopupItem by item {
        override fun photos(): MutableCollection<Photo?> = item.photos().take(1).toMutableList()
    }

    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Model is initialised with the activity before any popup is created.
        Model.init(activity, null)
    }

    private fun View.shown() = visibility == View.VISIBLE

    private fun settle() = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2))

    @Test
    fun theArrowsFollowThePhotoCountAndTheShownStateIsSaved() {
        val root = FrameLayout(activity)
        // onCreate2 is called before the popup is first shown or hidden.
        val popup = ItemPopup(root, "HOME").apply { onCreate2(null) }
        // Hiding before anything was shown returns false.
        assertFalse(popup.hide(AnimationSpeed.INSTANT))

        popup.show(listener, item, AnimationSpeed.INSTANT)
        settle()
        // With looping, both arrows show while there is more than one photo.
        val pager = root.findViewById<FixedViewPager>(R.id.item_popup_photos)
        val next = root.findViewById<View>(R.id.item_popup_next)
        val previous = root.findViewById<View>(R.id.item_popup_previous)
        assertEquals(3, pager.adapter!!.count)
        assertTrue(next.shown() && previous.shown())
        // Showing another item on the same popup rebinds the pager, now with one page and no
        // arrows.
        popup.show(listener, single, AnimationSpeed.INSTANT)
        settle()
        assertEquals(1, pager.adapter!!.count)
        assertFalse(next.shown() || previous.shown())

        val state = Bundle().also(popup::saveState)
        // The key is the popup's tag "HOME" followed by ITEM_POPUP_DETAILS_STATE_KEY, and the
        // saved state while shown is DISPLAYED.
        assertEquals(ItemPopup.PopupState.DISPLAYED, state.getSerializable("HOMEITEM_POPUP_DETAILS_STATE_KEY"))
        assertTrue(popup.hide(AnimationSpeed.INSTANT))
        // The first hide returns true; a second one finds nothing shown and returns false.
        assertFalse(popup.hide(AnimationSpeed.INSTANT))
    }
}
