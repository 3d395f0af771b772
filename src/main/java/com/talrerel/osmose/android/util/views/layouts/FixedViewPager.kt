/*
 * A ViewPager that keeps an arrows controller in step with the page. Each page selection refreshes
 * the arrows with animation; setting an adapter first jumps to the start page and then refreshes
 * them instantly. setStart, setLoopEnabled and setAlbumArrows only store values, so they must come
 * before setAdapter to shape the first display.
 */
package com.talrerel.osmose.android.util.views.layouts

import android.content.Context
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.popup.ArrowsController
import app.project.ui.AnimationSpeed

/**
 * A photo pager with next and previous arrows that show where there are more photos, starting at
 * a given page; with looping, both arrows show whenever there is more than one photo.
 */
class FixedViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    private var arrows: ArrowsController? = null
    private var start = 0
    private var loop = false

    init {
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = updateArrows(AnimationSpeed.ANIMATE)
        })
    }

    fun setAlbumArrows(arrows: ArrowsController?) {
        this.arrows = arrows
    }

    fun setStart(position: Int) {
        start = position
    }

    fun setLoopEnabled(enabled: Boolean) {
        loop = enabled
    }

    /** The length of the page change animation, in milliseconds. */
    fun setAnimationDuration(duration: Int) {
        // Uses reflection to replace ViewPager's private mScroller with a Scroller that ignores
        // the duration ViewPager asks for and always uses the given one. This depends on that
        // field's name.
        ViewPager::class.java.getDeclaredField("mScroller").apply { isAccessible = true }
            .set(this, object : Scroller(context, DecelerateInterpolator()) {
                override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, ignored: Int) =
                    super.startScroll(startX, startY, dx, dy, duration)
            })
    }

    override fun setAdapter(adapter: PagerAdapter?) {
        super.setAdapter(adapter)
        // The start page applies only when it lies within the adapter's count: with 3 pages, start
        // 5 is ignored and the pager stays on page 0. false jumps without the page animation.
        if (adapter != null && start < adapter.count) setCurrentItem(start, false)
        updateArrows(AnimationSpeed.INSTANT)
    }

    private fun updateArrows(speed: AnimationSpeed) {
        val arrows = arrows ?: return
        val count = adapter?.count ?: 0
        // All icons are hidden first, and then each arrow that applies is shown again. With 3
        // pages and no loop, page 0 gets only next and page 2 only previous. A single page shows
        // no arrows, even with loop.
        arrows.hideIcons(speed)
        if (count > 1 && (loop || currentItem > 0)) arrows.showPrevious(speed)
        if (count > 1 && (loop || currentItem < count - 1)) arrows.showNext(speed)
    }
}
