/*
 * Pages through home slides, building one fragment per slide by its type and caching it by item
 * id. setSlides merges the new list into the current one in place, sorts it and notifies the
 * pager. getItemPosition then tells the pager which fragments still belong to a slide and drops
 * the others from the cache. Page width can be a fraction for slides other than HomePage.
 */
package app.cart.adapter

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.talrerel.osmose.android.activities.fragments.home.SlideHomepageFragment
import com.talrerel.osmose.android.activities.fragments.home.SlideTrendFragment
import com.talrerel.osmose.core.model.enums.home_slides.HomeSlideType
import com.talrerel.osmose.core.model.objects.server.HomePage
import com.talrerel.osmose.core.model.objects.server.HomeSlide
import java.util.Collections

class HomeSlidesPagerAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    @JvmField
    @SuppressLint("UseSparseArrays")
    val fragmentCache = LinkedHashMap<Long, Fragment>()
    @JvmField
    val slides = ArrayList<HomeSlide>()
    @JvmField
    var pageWidthFraction = 1.0f

    fun setSlides(newSlides: List<HomeSlide>) {
        // Walks backwards so removeAt does not shift indices that are still to be checked;
        // membership uses equals through indexOf.
        var i = slides.size

        while (--i >= 0) {
            if (newSlides.indexOf(slides[i]) < 0) {
                slides.removeAt(i)
            }
        }

        // Adds only slides that are missing, so a duplicate inside newSlides is kept once; the
        // sort then places new slides by compareTo.
        for (slide in newSlides) {
            if (slides.indexOf(slide) < 0) {
                slides.add(slide)
            }
        }
        Collections.sort(slides) { obj, another -> obj.compareTo(another) }

        notifyDataSetChanged()
    }

    override fun getCount() = slides.size

    override fun getItem(position: Int): Fragment {
        // The cache key is the item id, not the position, so a slide keeps its fragment when
        // sorting moves it.
        val slideId = getItemId(position)
        return fragmentCache[slideId] ?: run {
            val slide = slides[position]
            val fragment = when (slide.type) {
                HomeSlideType.HOMEPAGE -> SlideHomepageFragment().apply {
                    arguments = Bundle().apply { putLong("HOMEPAGE_KEY", slide.id()) }
                }
                HomeSlideType.TREND -> SlideTrendFragment().apply {
                    arguments = Bundle().apply { putLong("TREND_ID_KEY", slide.id()) }
                }
                else -> throw IllegalArgumentException("Unknow home slide type !")
            }
            fragmentCache[slideId] = fragment
            fragment
        }

    }

    /**
     * Example: a slide with id 10 whose type hash is 3 gets (10 + 3) × 31 = 403.
     */
    override fun getItemId(position: Int) = (slides[position].id() + slides[position].type.hashCode()) * 31L

    override fun getItemPosition(obj: Any): Int {
        val fragment = obj as Fragment

        // getItem may create and cache fragments for positions not built yet while searching; a
        // match returns the fragment's current index.
        for (i in 0 until count) {
            if (getItem(i) == fragment) {
                return i
            }
        }

        // A fragment with no slide is evicted, and POSITION_NONE makes the pager destroy it.
        for ((key, value) in fragmentCache) {
            if (value == fragment) {
                fragmentCache.remove(key)
                break
            }
        }

        return PagerAdapter.POSITION_NONE
    }

    /**
     * With a fraction of exactly 1 every page is full width; otherwise HomePage slides stay full
     * width and the others use the fraction, for example 0.8.
     */
    override fun getPageWidth(position: Int): Float = if (1.0f.compareTo(pageWidthFraction) == 0) {
        pageWidthFraction
    } else {
        if (slides[position] is HomePage) 1.0f else pageWidthFraction
    }
}
