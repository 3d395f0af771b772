/*
 * Builds TalrerelTextView with and without its custom attributes and checks how the text it is
 * given gets rewritten. With textHtml and textReplacements set, bracketed placeholders are filled,
 * HTML anchors become clickable spans, and link movement is installed. Without those attributes
 * the text and its markup are kept exactly as written. Two further attributes decide whether a set
 * text size is read as sp or as raw pixels, and give the text a colour.
 */
package com.talrerel.osmose.android.util.views

import android.content.Intent
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.util.TypedValue
import androidx.appcompat.app.AppCompatActivity
import app.project.ui.MailtoSpan
import com.talrerel.osmose.android.poldem.noeme.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TalrerelTextViewTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun replacesPlaceholdersAndTurnsHtmlIntoLinks() {
        // textReplacements lists the placeholders to fill, separated by a bar. WEBSITE_LINK is not
        // listed, so it survives unchanged.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.textHtml, "true")
            .addAttribute(R.attr.textReplacements, "company|application")
            .build()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val view = TalrerelTextView(activity, attrs)
        view.text = "[APPLICATION] by [COMPANY]: <a href=\"mailto:desk@example.com\">write</a> <a href=\"https://example.com\">site</a> WEBSITE_LINK"

        // The anchor tags disappear and only their labels remain in the text.
        assertEquals("Osmose by Talrerel: write site WEBSITE_LINK", view.text.toString())
        val text = view.text as Spanned
        // A mailto anchor becomes a MailtoSpan holding the bare address, and any other anchor
        // becomes a URLSpan holding its full URL.
        assertEquals(listOf("desk@example.com"), text.getSpans(0, text.length, MailtoSpan::class.java).map { it.address })
        assertEquals(listOf("https://example.com"), text.getSpans(0, text.length, URLSpan::class.java).map { it.url })
        assertTrue(view.movementMethod is LinkMovementMethod)
        assertFalse(view.isSaveEnabled)

        // Clicking the mail span starts an ACTION_SENDTO intent that carries the address in
        // EXTRA_EMAIL.
        text.getSpans(0, text.length, MailtoSpan::class.java)[0].onClick(view)
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(listOf("desk@example.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
    }

    @Test
    fun withoutFlagsTextStaysAsWrittenAndSizesAreScaledElseRawAndTinted() {
        val plain = TalrerelTextView(context)
        plain.text = "[COMPANY] <b>x</b>"
        assertEquals("[COMPANY] <b>x</b>", plain.text.toString())
        // Without rawTextSize, 14 is read as 14 sp and converted with the display metrics.
        plain.textSize = 14f
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, context.resources.displayMetrics), plain.textSize)

        // With rawTextSize, 14 stays the text size as given, and the tintTop colour becomes the
        // text colour.
        val raw = TalrerelTextView(context, Robolectric.buildAttributeSet()
            .addAttribute(R.attr.rawTextSize, "true").addAttribute(R.attr.tintTop, "#FF0000").build())
        raw.textSize = 14f
        assertEquals(14f, raw.textSize)
        assertEquals(0xFFFF0000.toInt(), raw.currentTextColor)
    }
}
