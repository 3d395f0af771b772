/*
 * Small view helpers. createButton inflates the details button layout without attaching it to
 * parent, so the caller adds the returned root itself. string reads a string resource through a
 * screen's resources.
 */
package com.talrerel.osmose.android.helpers.views

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.ui.showcase.ScreenBase
import com.talrerel.osmose.android.poldem.noeme.R

/** A button of a screen, with its root view. */
class ButtonViews(val root: View)

/** Inflates a button with [text] and the icon [icon] that runs [onClick]. */
fun createButton(inflater: LayoutInflater, parent: ViewGroup, text: String, @DrawableRes icon: Int, onClick: () -> Unit): ButtonViews {
    val button = inflater.inflate(R.layout.item_details_button, parent, false) as Button
    button.text = text
    /**
     * The icon sits to the left of the text; the zeros leave the other sides empty.
     */
    button.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
    button.setOnClickListener { onClick() }
    return ButtonViews(button)
}

fun ScreenBase.string(@StringRes res: Int): String = resources.getString(res)
