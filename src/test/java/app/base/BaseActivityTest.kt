package app.base

import android.widget.ListView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.core.view.GravityCompat
import app.client.lib.android.interfaces.base.PrioritizedListener
import app.analytics2.RefreshTarget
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
        assertEquals(listOf("Home", "Website", "Chat"), titles)
        assertEquals("Home", activity.title)
        for ((position, page) in PageRouter.Page.values().filter { titles.contains(activity.getString(it.title)) }.withIndex()) {
            list.performItemClick(list, position, 0)
            val started = shadowOf(activity).nextStartedActivity
            if (page == PageRouter.Page.HOME) assertNull(started) else assertEquals(page.screen, started.component!!.className)
        }
    }

    @Test
    fun backGoesToTheDrawerThenToTheHighestListenerThatTakesIt() {
        val activity = Robolectric.buildActivity(HomeNavigationActivity::class.java).setup().get()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        val low = Listener(activity.listenerPriority(), takes = true)
        val high = Listener(activity.listenerPriority(), takes = false)
        activity.addListener(low)
        activity.addListener(high)

        activity.onBackPressed()
        assertEquals(0, low.backs + high.backs)
        drawer.closeDrawer(GravityCompat.START, false)

        activity.onBackPressed()
        assertEquals(1, high.backs)
        assertEquals(1, low.backs)
        assertFalse(activity.isFinishing)

        activity.removeListener(low)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    private class Listener(private var priority: Int, private val takes: Boolean) : PrioritizedListener {
        var backs = 0
        override fun onBackPressed(): Boolean { backs++; return takes }
        override fun isInDrawer() = false
        override fun isFullscreen() = false
        override fun isNavigable() = true
        override fun isBlocking() = false
        override fun getListenerPriority() = priority
        override fun setListenerPriority(listenerPriority: Int) { priority = listenerPriority }
        override fun refresh(vararg refreshables: RefreshTarget) {}
        override fun handlesKey(key: Any) = false
        override fun compareTo(other: PrioritizedListener) = other.getListenerPriority().compareTo(priority)
    }
}
