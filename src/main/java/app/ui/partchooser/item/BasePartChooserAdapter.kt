/*
 * Provides the shared base for part-chooser adapters. The base is an adapter generic over a
 * comparable content type that holds its hosting fragment weakly, plus a section item type tied to
 * the category layout and view holders that size themselves from one dimension resource.
 * PartChooserViewHolder takes its own photoCircular flag and uses it to choose between a
 * fixed-width, full-height cell and a fixed-height, full-width row. Glide request options are
 * built once per PhotoStyle in a companion map when the class is first loaded.
 */
package app.ui.partchooser.item

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.poldem.noeme.R
import app.core.model.PhotoStyle
import com.talrerel.osmose.android.util.views.TalrerelImageView
import eu.davidea.flexibleadapter.FlexibleAdapter as g
import eu.davidea.viewholders.FlexibleViewHolder as c
import ui.recycler.BaseItemAdapter
import ui.recycler.holder.BaseViewHolder
import ui.recycler.item.ListItem
import ui.recycler.item.ListItem2
import java.lang.ref.WeakReference

abstract class BasePartChooserAdapter<T : Comparable<T>> internal constructor(context: Fragment, val photoCircular: Boolean) : BaseItemAdapter<ListItem<T, out c>>() {

    /**
     * Mutable, so the style can be changed after construction; it starts as FIT_CENTER.
     */
    var photoStyle: PhotoStyle = PhotoStyle.FIT_CENTER

    init {
        // Held weakly, so the adapter does not by itself keep the fragment from being garbage
        // collected.
        this.fragmentReference = WeakReference(context)
    }

    /**
     * Inner, so section items share the adapter's content type T; every section inflates the
     * category layout, and subclasses supply the holder type.
     */
    abstract inner class SectionItem<VIEWHOLDER : PartChooserViewHolder> : ListItem2<T, VIEWHOLDER> {

        constructor(flag: Boolean, index: Int, otherFlag: Boolean) : super(flag, index, otherFlag)

        constructor(chooserSection: T) : super(chooserSection)

        override fun getLayoutResInternal(): Int {
            return R.layout.item_part_chooser_category
        }
    }

    abstract class ViewHolderBase internal constructor(itemView: View, adapter: g<*>) : BaseViewHolder(itemView, adapter, false) {

        val view: View = itemView
    }

    abstract class PartChooserViewHolder internal constructor(itemView: View, adapter: g<*>, photoCircular: Boolean) : ViewHolderBase(itemView, adapter) {

        /**
         * Both views are looked up eagerly in the constructor, so a layout without these ids fails
         * when the holder is created.
         */
        val title: TextView = itemView.findViewById(R.id.item_part_chooser_title)
        val photo: TalrerelImageView = itemView.findViewById(R.id.item_chooser_photo)

        /**
         * itemView must already carry layout params, for example from being inflated with a
         * parent, or these assignments fail on a null reference.
         */
        init {

            // Converted to whole pixels, so a fractional dimension is truncated.
            val dimensionPixelOffset = itemView.resources.getDimensionPixelOffset(R.dimen.part_chooser_item_size)
            // With a 120px dimension, a circular holder gets width 120 and height MATCH_PARENT,
            // while a non-circular one gets height 120 and width MATCH_PARENT.
            if (photoCircular) {
                itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT
                itemView.getLayoutParams().width = dimensionPixelOffset
            } else {
                itemView.getLayoutParams().height = dimensionPixelOffset
                itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
    }

    /**
     * Adds nothing to ViewHolderBase, so it skips the sizing and view lookups that
     * PartChooserViewHolder performs.
     */
    class EmptyViewHolder internal constructor(itemView: View, adapter: g<*>) : ViewHolderBase(itemView, adapter)

    companion object {

        /**
         * Keyed by every PhotoStyle value once the companion's init block has run.
         */
        internal val glideOptions: MutableMap<PhotoStyle, RequestOptions> = HashMap()

        init {
            for (style in PhotoStyle.values()) {
                // sizeMultiplier 0.75 makes Glide load at three quarters of the target size, so a
                // 200px view decodes about 150px; the placeholder shows while loading and the
                // error drawable shows on failure.
                glideOptions[style] = ScreenHelpers.glideOptions(style).sizeMultiplier(0.75f)
                        .placeholder(R.drawable.placeholder_no_photo)
                        .error(R.drawable.placeholder_photo_error)
            }
        }
    }
}
