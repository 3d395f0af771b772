/*
 * A ViewPager whose user swiping can be switched off: while it is off, both touch hooks answer
 * false without reaching ViewPager, so drags neither turn pages nor are taken from the slides' own
 * views. A caller turns swiping off, changes the slides, then calls refresh(), which turns swiping
 * back on and lays the new slides out.
 */
package androidx.viewpager.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * The app's slide pager: a ViewPager whose swiping can be turned off while its slides are reset,
 * and turned back on when it is refreshed with the new slides. It sits in the ViewPager package to
 * lay its pages out again through the package's populate().
 */
class InnersenseViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    private var swipeEnabled = true

    fun setSwipeEnabled(enabled: Boolean) {
        swipeEnabled = enabled
    }

    /** Goes back to the first page, at once. */
    fun reset() {
        setCurrentItem(0, false)
    }

    /** Lays the pages out again after the adapter's slides changed, and allows swiping. */
    fun refresh() {
        swipeEnabled = true
        // The adapter is told first so that populate() works from the new page count rather than
        // the old one.
        adapter?.notifyDataSetChanged()
        populate()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = swipeEnabled && super.onInterceptTouchEvent(ev)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean = swipeEnabled && super.onTouchEvent(ev)

    /** The page change listener that the app's pages extend. */
    open class SimpleOnPageChangeListener : ViewPager.SimpleOnPageChangeListener()
}
