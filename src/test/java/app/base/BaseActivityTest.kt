/*
 * Exercises the home activity's navigation drawer and its back handling. The drawer test clicks
 * each listed page and checks which activity starts. The back test stacks two counting fragments
 * and follows back presses through the open drawer, then the fragments, then the activity.
 */
package app.base

import android.widget.ListView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.core.view.GravityCompat
import android.view.View
import app.ui.showcase.ScreenBase
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.app.shared.android.navigation.routing.PageRouter
import com.talrerel.osmose.android.poldem.noeme.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {

    @Test
    fun drawerRoutesEachPageInTheBuildToItsScreen() {
        val activity = Robolectric.buildActivity(HomeNavigationActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.drawer_list)
        val titles = (0 until list.adapter.count).map { list.adapter.getItem(it) as String }
        assertEquals(listOf("Home", "Projects", "Settings", "Website", "Chat", "Scan a code", "Cart"), titles)
        assertEquals("Home", activity.title)
        // Pages are filtered to those whose title is listed, then indexed in enum order, so the
        // position clicked relies on the drawer listing them in the same order as PageRouter.Page.
        for ((position, page) in PageRouter.Page.values().filter { titles.contains(activity.getString(it.title)) }.withIndex()) {
            list.performItemClick(list, position, 0)
            val started = shadowOf(activity).nextStartedActivity
            // Home is already showing, so its item starts nothing.
            if (page == PageRouter.Page.HOME) assertNull(started) else assertEquals(page.screen, started.component!!.className)
        }
    }

    @Test
    fun backGoesToTheDrawerThenToTheNewestFragmentThatTakesIt() {
        val activity = Robolectric.buildActivity(HomeNavigationActivity::class.java).setup().get()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        val older = BackFragment(takes = true)
        val newer = BackFragment(takes = false)
        activity.supportFragmentManager.beginTransaction().add(older, "older").add(newer, "newer").commitNow()

        drawer.openDrawer(GravityCompat.START, false)
        // An open drawer takes back for itself, and no fragment is asked.
        activity.onBackPressed()
        assertEquals(listOf(0, 0), listOf(older.backs, newer.backs))
        drawer.closeDrawer(GravityCompat.START, false)

        activity.onBackPressed()
        // newer is asked and declines, then older takes it, so both counts rise and the activity
        // stays open.
        assertEquals(listOf(1, 1), listOf(older.backs, newer.backs))
        assertFalse(activity.isFinishing)

        activity.supportFragmentManager.beginTransaction().remove(older).commitNow()
        activity.onBackPressed()
        // With only the declining fragment left, back falls through to the activity, which
        // finishes.
        assertEquals(listOf(1, 2), listOf(older.backs, newer.backs))
        assertTrue(activity.isFinishing)
    }

    /**
     * Counts every onBackPressed call and answers with takes, where true means it handled back.
     */
    class BackFragment(private val takes: Boolean = false) : BaseFragment<ScreenBase>() {
        var backs = 0
        override fun onBackPressed(): Boolean {
            backs++
            return takes
        }
        override fun createViewHolder(root: View) = object : ScreenBase(root) {}
    }
}
