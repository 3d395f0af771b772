/*
 * Builds details-card buttons from item_datasheet_button. create inflates the layout, sets the
 * icon, label and click listener, and returns the views in a ButtonSpecification. A bookmark
 * button wraps the same icon view.
 */
package com.talrerel.osmose.android.util.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.talrerel.osmose.android.poldem.noeme.R

/** The buttons of a details card: an icon over its label. */
object ShowcaseButtons {

    /** The star of a bookmark button: selected while the product is bookmarked. */
    class BookmarkButton(private val icon: ImageView) {
        fun setBookmarked(bookmarked: Boolean) {
            // The star's look follows the icon's selected state.
            icon.isSelected = bookmarked
        }
    }

    class ButtonSpecification(val view: View, val icon: ImageView?, val bookmarkButton: BookmarkButton?)

    @JvmStatic
    @JvmOverloads
    fun create(inflater: LayoutInflater, parent: ViewGroup, label: String, icon: Int, listener: View.OnClickListener, bookmark: Boolean = false): ButtonSpecification {
        /**
         * Not attached here; the caller adds the view to parent.
         */
        val view = inflater.inflate(R.layout.item_datasheet_button, parent, false)
        val iconView = view.findViewById<ImageView>(R.id.item_datasheet_button_icon)
        iconView.setImageResource(icon)
        view.findViewById<TextView>(R.id.item_datasheet_button_label).text = label
        view.setOnClickListener(listener)
        /**
         * bookmarkButton is null unless bookmark is true.
         */
        return ButtonSpecification(view, iconView, if (bookmark) BookmarkButton(iconView) else null)
    }
}
