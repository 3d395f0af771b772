/*
 * Rewrites its text before display. Tokens such as [APPLICATION], [COMPANY], SITE_ENDPOINT and
 * WEBSITE_LINK are replaced by resource strings or a fixed URL when the matching bit of an XML
 * mask is set. The result can then be parsed as HTML with clickable web and mail links.
 * applyAttributes reads the flags from the styled attributes and then reassigns the text, so that
 * setText sees them. Backgrounds and compound drawables pass through BackgroundStyler with stored
 * tints, and drawables set in the absolute slots are mirrored into the relative ones.
 */
package com.talrerel.osmose.android.util.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import app.project.Styleable
import app.project.ui.BackgroundStyler
import app.project.ui.HtmlUtils
import app.project.ui.MailtoSpan
import app.project.ui.ViewUtils
import app.project.ui.style.Tintable
import com.talrerel.osmose.android.poldem.noeme.R
import java.io.File

class TalrerelTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs), Tintable {

    /**
     * When true, setText parses the text as HTML and sets up link handling. It is briefly turned
     * off while a conversion runs.
     */
    private var linkifyHtml: Boolean = false
    /**
     * When true, setTextSize(Float) treats its size as pixels instead of the default unit.
     */
    private var rawPixelTextSize: Boolean = false
    /**
     * Stored so that backgrounds set later are tinted too, not just the current one.
     */
    private var backgroundTint: ColorStateList? = null
    private var drawableTint: ColorStateList? = null

    /**
     * One flag per placeholder token, derived from the bit mask in applyAttributes; see the
     * companion constants.
     */
    private var replaceAppName: Boolean = false
    private var replaceCompanyName: Boolean = false
    private var replaceSiteEndpoint: Boolean = false
    private var replaceWebsiteLink: Boolean = false

    init {
        applyAttributes(attrs)
    }

    /**
     * Can be called again after construction. With null attrs it resets the HTML and pixel-size
     * flags and clears all four replacement flags, since the mask stays 0.
     */
    fun applyAttributes(attrs: AttributeSet?) {
        BackgroundStyler.applyBackgroundAttributes(this, attrs)
        BackgroundStyler.applyTintAttributes(this, attrs)
        var replacements = 0
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, Styleable.TalrerelTextView)

            // The indices are positions in the Styleable.TalrerelTextView array: 0 is raw pixel
            // size, 1 is HTML links, 2 is the replacement mask.
            linkifyHtml = a.getBoolean(1, false)
            rawPixelTextSize = a.getBoolean(0, false)
            replacements = a.getInt(2, 0)

            a.recycle()
        } else {
            linkifyHtml = false
            rawPixelTextSize = false
        }

        // Each flag tests one bit: a mask of 5 sets COMPANY (1) and WEBSITE_LINK (4) and leaves
        // the other two off.
        replaceAppName = replacements and APPLICATION > 0
        replaceCompanyName = replacements and COMPANY > 0
        replaceSiteEndpoint = replacements and SITE_ENDPOINT > 0
        replaceWebsiteLink = replacements and WEBSITE_LINK > 0

        // Skipped in the layout editor; if no typeface resolves, the current one stays.
        if (!isInEditMode) {
            ViewUtils.resolveTypeface(context, attrs, resources.getString(R.string.font_general))?.let {
                setTypeface(it)
            }
        }

        // The superclass constructor set any XML text before the flags above were read, so
        // reassigning it runs setText again with replacement and HTML handling applied.
        text = text
    }

    override fun isTintable(attrs: AttributeSet?): Boolean {
        return BackgroundStyler.supportsTint(this)
    }

    /**
     * Falls back to Typeface.DEFAULT when loading fails, unlike the File overload, which keeps the
     * current typeface.
     */
    fun setFont(font: String) {
        ViewUtils.loadTypeface(context, font)?.let {
            typeface = it
        } ?: run {
            typeface = Typeface.DEFAULT
        }
    }

    fun setFont(font: File) {
        ViewUtils.loadTypeface(font)?.let {
            typeface = it
        }
    }

    fun setCompoundDrawableResources(
        @DrawableRes left: Int,
        @DrawableRes top: Int,
        @DrawableRes right: Int,
        @DrawableRes bottom: Int
    ) {
        // Each drawable is set at its intrinsic size through
        // setCompoundDrawablesWithIntrinsicBounds, which calls setCompoundDrawables, so the tint
        // below is applied to them.
        val leftDrawable = BackgroundStyler.loadDrawable(context, left)
        val topDrawable = BackgroundStyler.loadDrawable(context, top)
        val rightDrawable = BackgroundStyler.loadDrawable(context, right)
        val bottomDrawable = BackgroundStyler.loadDrawable(context, bottom)

        setCompoundDrawablesWithIntrinsicBounds(
            leftDrawable,
            topDrawable,
            rightDrawable,
            bottomDrawable
        )
    }

    override fun setBackground(background: Drawable?) {
        super.setBackground(BackgroundStyler.tintDrawable(background, backgroundTint, false))
    }

    /**
     * A null tint is only stored; the current background keeps its tint until a new background is
     * set.
     */
    override fun setBackgroundTint(tint: ColorStateList?) {
        backgroundTint = tint
        if (tint != null) {
            BackgroundStyler.applyBackgroundTint(this, background)
        }
    }

    /**
     * Every drawable is tinted with drawableTint and set in the absolute slots, then also in the
     * relative start/end slots. In right-to-left layouts right becomes start and left becomes end,
     * so the picture stays the same.
     */
    override fun setCompoundDrawables(
        left: Drawable?,
        top: Drawable?,
        right: Drawable?,
        bottom: Drawable?
    ) {
        val leftDrawable =
            BackgroundStyler.tintDrawable(left, drawableTint, true)
        val topDrawable =
            BackgroundStyler.tintDrawable(top, drawableTint, true)
        val rightDrawable =
            BackgroundStyler.tintDrawable(right, drawableTint, true)
        val bottomDrawable =
            BackgroundStyler.tintDrawable(bottom, drawableTint, true)

        super.setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, bottomDrawable)
        try {
            when (layoutDirection) {
                View.LAYOUT_DIRECTION_RTL -> setCompoundDrawablesRelative(
                    rightDrawable,
                    topDrawable,
                    leftDrawable,
                    bottomDrawable
                )
                else -> setCompoundDrawablesRelative(
                    leftDrawable,
                    topDrawable,
                    rightDrawable,
                    bottomDrawable
                )
            }
        } catch (e: NoSuchMethodError) {
            // If the relative setter is missing, it is tried once more without the swap; a second
            // failure leaves only the absolute drawables set.
            try {
                setCompoundDrawablesRelative(
                    leftDrawable,
                    topDrawable,
                    rightDrawable,
                    bottomDrawable
                )
            } catch (e2: NoSuchMethodError) {
                // Ignore
            }
        }
    }

    /**
     * Passes the current relative drawables back through setCompoundDrawables so they are
     * re-tinted with the new value.
     */
    override fun setDrawableTint(tint: ColorStateList?) {
        drawableTint = tint
        val drawables = compoundDrawablesRelative
        this.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])

        refreshDrawableState()
    }

    /**
     * Null text goes straight to the superclass. Otherwise placeholders are replaced (outside the
     * layout editor) and, if linkifyHtml is on, the result is converted as HTML. The original
     * CharSequence, spans included, is kept unless a replacement happened.
     */
    override fun setText(text: CharSequence?, type: TextView.BufferType) {
        if (text == null) {
            super.setText(text, type)
            return
        }
        var content: CharSequence = text
        var string = text.toString()
        if (!isInEditMode) {
            var replace = false
            // Example: with the APPLICATION bit set, "Welcome to [APPLICATION]" becomes "Welcome
            // to " followed by the app_name string.
            if (replaceAppName && string.contains("[APPLICATION]")) {
                string =
                    string.replace("[APPLICATION]", resources.getString(R.string.app_name))
                replace = true
            }
            if (replaceCompanyName && string.contains("[COMPANY]")) {
                string = string.replace(
                    "[COMPANY]",
                    resources.getString(R.string.terms_of_use_company_name)
                )
                replace = true
            }
            if (replaceSiteEndpoint && string.contains("SITE_ENDPOINT")) {
                string = string.replace("SITE_ENDPOINT", "https://portal.example")
                replace = true
            }
            if (replaceWebsiteLink && string.contains("WEBSITE_LINK")) {
                string =
                    string.replace("WEBSITE_LINK", context.getString(R.string.about_website_link))
                replace = true
            }
            if (replace) {
                content = string
            }
        }
        if (linkifyHtml) {
            // Turned off during conversion so that any setText call made while it runs passes text
            // through unconverted; it is restored afterwards.
            linkifyHtml = false
            val spanned = HtmlUtils.fromHtml(HtmlUtils.prepare(content.toString()))
            val links = spanned.getSpans(0, spanned.length, URLSpan::class.java)
            val spannable = SpannableString(spanned)
            // Linkify drops the spannable's existing URLSpans when adding links, so the HTML links
            // captured beforehand are set again in the loop below. enableLinks ends true if any
            // email address or HTML link exists.
            var enableLinks = Linkify.addLinks(spannable, Linkify.EMAIL_ADDRESSES)
            for (link in links) {
                val linkEnd = spanned.getSpanEnd(link)
                val linkStart = spanned.getSpanStart(link)
                enableLinks = true
                spannable.setSpan(link, linkStart, linkEnd, 0)
            }
            // Any URLSpan whose URL contains mailto: is swapped for a MailtoSpan holding the
            // address without that prefix.
            val urls = spannable.getSpans(0, spannable.length, URLSpan::class.java)
            for (urlSpan in urls) {
                if (urlSpan.url.contains("mailto:")) {
                    spannable.setSpan(
                        MailtoSpan(urlSpan.url.removePrefix("mailto:")),
                        spannable.getSpanStart(urlSpan),
                        spannable.getSpanEnd(urlSpan),
                        0
                    )
                    spannable.removeSpan(urlSpan)
                }
            }

            super.setText(spannable, type)
            // Link clicks need LinkMovementMethod; with no links the current movement method is
            // left as it is.
            if (enableLinks) {
                isSaveEnabled = false
                movementMethod = LinkMovementMethod.getInstance()
            }
            linkifyHtml = true
        } else {
            super.setText(content, type)
        }
    }

    /**
     * In raw mode 16f means 16 pixels; otherwise the superclass's default unit applies.
     */
    override fun setTextSize(size: Float) {
        if (rawPixelTextSize) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        } else {
            super.setTextSize(size)
        }
    }

    /**
     * Null is ignored, so the current text color stays.
     */
    override fun setTopColor(top: ColorStateList?) {
        if (top != null) {
            setTextColor(top)
        }
    }

    /**
     * Bit values for the replacement mask read at index 2. They can be combined: 9 enables
     * APPLICATION and COMPANY.
     */
    companion object {
        private const val COMPANY = 1
        private const val SITE_ENDPOINT = 2
        private const val WEBSITE_LINK = 4
        private const val APPLICATION = 8
    }
}
