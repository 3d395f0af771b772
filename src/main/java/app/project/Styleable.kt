package app.project

import com.talrerel.osmose.android.poldem.noeme.R

/**
 * Attribute sets of the app's own views, read by position (see res/values/attrs_ui.xml).
 */
object Styleable {
    /** 0: rawTextSize (sizes in pixels), 1: textHtml (parse HTML links), 2: textReplacements (mask). */
    @JvmField
    val TalrerelTextView: IntArray = R.styleable.TalrerelTextView
}
