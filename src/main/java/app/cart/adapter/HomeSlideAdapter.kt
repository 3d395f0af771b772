/*
 * Lists home slides, with one item per HomeSlide, and loads each slide's photo into its holder
 * through Glide. When an item is selected, the slide and its position go to every registered
 * HomeSlideListener. Placeholder items use the same layout, but their holder skips the fixed item
 * height.
 */
package app.cart.adapter

import android.view.View
import androidx.fragment.app.Fragment
import app.project.shared.android.events.listeners.HomeSlideListener
import app.project.ui.ViewUtils
import ui.recycler.BaseItemAdapter
import ui.recycler.holder.BaseViewHolder
import ui.recycler.item.ListItem2
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.model.objects.server.HomeSlide
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import java.lang.ref.WeakReference
import eu.davidea.flexibleadapter.FlexibleAdapter

class HomeSlideAdapter(context: Fragment) : BaseItemAdapter<HomeSlideAdapter.HomeSlideItem>() {
    /**
     * A HashSet, so a listener added twice is stored once, and the order in which listeners are
     * notified is not defined.
     */
    @JvmField
    val listeners = HashSet<HomeSlideListener>()

    init {
        fragmentReference = WeakReference(context)
    }

    override fun onItemSelected(item: HomeSlideItem, i: Int): Boolean {
        // content!! requires a real slide item; a placeholder built without a slide would throw
        // here.
        listeners.forEach { listener -> listener.onSlideClicked(item.content!!, i) }
        return false
    }

    inner class HomeSlideItem : ListItem2<HomeSlide, SlideViewHolder> {

        constructor(slide: HomeSlide) : super(slide)

        constructor(isEmpty: Boolean, i: Int) : super(isEmpty, i, false)

        override fun bindViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            holder: SlideViewHolder,
            i: Int,
            payloads: List<*>
        ) {
            // A missing photo or a null url leads to the clearing branch below.
            val photo = content!!.photo()
            if (photo?.url() != null) {
                glide(holder.photo!!.context)
                    .load(photo.asDocument().asUrl())
                    .apply(GLIDE_OPTIONS)
                    .into(holder.photo)
            } else {
                with(holder.photo!!) {
                    // Holders are recycled, so clearing cancels any pending load and removes the
                    // previous slide's image before the background colour is shown.
                    Glide.with(this).clear(this)
                    setBackgroundColor(ViewUtils.getColor(context, R.color.background))
                    setImageBitmap(null)
                }
            }
        }

        override fun createViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            itemView: View
        ): SlideViewHolder {
            // false marks a real slide, so the holder applies the fixed height.
            return SlideViewHolder(itemView, adapter, false)
        }

        override fun createEmptyViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            itemView: View
        ): SlideViewHolder {
            // true marks a placeholder, which keeps the layout's own height.
            return SlideViewHolder(itemView, adapter, true)
        }

        override fun getLayoutResInternal() = R.layout.item_slide
    }

    class SlideViewHolder(
        itemView: View,
        adapter: FlexibleAdapter<*>,
        isEmpty: Boolean
    ) : BaseViewHolder(itemView, adapter) {
        @JvmField
        val photo: TalrerelImageView? = itemView.findViewById(R.id.item_slide_photo)

        init {
            // Only real slides get the fixed height from homeslides_recyclers_item_height.
            if (!isEmpty) {
                with(itemView) {
                    layoutParams.height =
                        resources.getDimensionPixelOffset(R.dimen.homeslides_recyclers_item_height)
                }
            }
        }
    }

    /**
     * HomeSlideItem is an inner class and needs an adapter instance, so callers create items
     * through this method.
     */
    fun createItem(slide: HomeSlide) = HomeSlideItem(slide)

    companion object {
        // Shared by every bind. RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, halving
        // bitmap memory but dropping alpha; the error drawable shows when a load fails.
        @JvmField
        val GLIDE_OPTIONS: RequestOptions =
            RequestOptions()
                .apply(ViewUtils.DEFAULT_GLIDE_OPTION)
                .format(DecodeFormat.PREFER_RGB_565)
                .dontAnimate()
                .error(R.drawable.placeholder_photo_error)
    }
}
