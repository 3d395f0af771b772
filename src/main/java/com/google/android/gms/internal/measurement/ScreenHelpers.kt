package com.google.android.gms.internal.measurement

import android.content.Context
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import android.app.Activity
import app.client.lib.android.interfaces.base.AppController
import com.google.android.material.snackbar.Snackbar
import com.talrerel.osmose.android.poldem.noeme.R

/**
 * The app's own string and window helpers, called from many screens.
 */
object ScreenHelpers {

    /** The string [res] formatted with [args]. */
    @JvmStatic
    fun getString(context: Context, @StringRes res: Int, vararg args: Any?): String =
        if (args.isEmpty()) context.getString(res) else context.getString(res, *args)

    /** [name] as a file or folder name: the characters that file systems refuse become '_'. */
    @JvmStatic
    fun toFileName(name: String): String = name.replace(Regex("[\\\\/:*?\"<>|]"), "_")

    /** The string [res] of the activity that [controller] is attached to. */
    @JvmStatic
    fun getControllerString(controller: app.catalog.tabs.AbstractController, @StringRes res: Int): String = controller.activity!!.getString(res)

    /** [text] as a label: followed by the language's colon. */
    @JvmStatic
    fun asLabel(text: String): String = text + app.client.core.logic.text.Labels.prefix

    /** Whether the app offers the offline download (R.bool.enable_offline_download), [enabled] allowing. */
    @JvmStatic
    fun isOfflineDownloadEnabled(resources: android.content.res.Resources, enabled: Boolean): Boolean =
        enabled && resources.getBoolean(R.bool.enable_offline_download)

    /** The string [res] of the fragment's context formatted with [args]. */
    @JvmStatic
    fun getFragmentString(fragment: Fragment, @StringRes res: Int, vararg args: Any?): String =
        getString(fragment.requireContext(), res, *args)

    /**
     * Shows [text] at the bottom of the [host] activity for [duration] (a Snackbar length), with
     * the button [actionText] running [action]; [indefinite] keeps it until the action or a swipe.
     * [defaults] and [marker] are the default-argument mask and marker that the compiled calls
     * pass; they change nothing.
     */
    @JvmStatic
    fun showSnackbar(
        host: AppController, text: String, duration: Int, actionText: String?, action: () -> Unit,
        indefinite: Boolean, defaults: Int, marker: Any?
    ) {
        val activity = host as Activity
        Snackbar.make(activity.findViewById(android.R.id.content), text, if (indefinite) Snackbar.LENGTH_INDEFINITE else duration)
            .setAction(actionText) { action() }
            .show()
    }

    /**
     * Sets up the window of [activity] before its onCreate: with [overlay], it shows over the screen
     * under it.
     */
    @JvmStatic
    fun applyWindowTheme(activity: Activity, overlay: Boolean = false) {
        activity.setTheme(if (overlay) R.style.AppTheme_Overlay else R.style.AppTheme)
    }

    /** The compiled default-argument form of [applyWindowTheme]: bit 2 of [defaults] gives [overlay] its default. */
    @JvmStatic
    fun applyWindowThemeWithDefaults(activity: Activity, overlay: Boolean, defaults: Int) = if (defaults and 2 != 0) applyWindowTheme(activity) else applyWindowTheme(activity, overlay)

    /** The Glide options of a photo shown in [style]: cropped to fill, or fitted whole. */
    @JvmStatic
    fun glideOptions(style: app.core.model.PhotoStyle): com.bumptech.glide.request.RequestOptions =
        if (style == app.core.model.PhotoStyle.FIT_CENTER) com.bumptech.glide.request.RequestOptions().fitCenter()
        else com.bumptech.glide.request.RequestOptions().centerCrop()

    /** The string [res] of the screen that [controller] belongs to. */
    @JvmStatic
    fun getControllerString(controller: app.client.main.android.ui.controllers.BaseController, @StringRes res: Int): String = controller.activity!!.getString(res)

    /** The string [res] of a screen. */
    @JvmStatic
    fun getScreenString(screen: app.ui.showcase.ScreenBase, @StringRes res: Int): String = screen.context.getString(res)

    /** A quantity field's focus changed: on leaving it, its text is kept within [range] and validated. */
    @JvmStatic
    fun onQuantityFocusChanged(range: app.project.ui.QuantityRange, watcher: app.project.ui.QuantityWatcher, view: android.view.View, hasFocus: Boolean) {
        if (!hasFocus) {
            val field = view as android.widget.EditText
            val text = range.clamp(field.text).toString()
            if (field.text.toString() != text) field.setText(text)
            watcher.onValidate(text)
        }
        watcher.onFocusChange(hasFocus)
    }

    /** The keyboard's done key of a quantity field: the field gives up the focus, which validates it. */
    @JvmStatic
    fun onQuantityEditorAction(view: android.widget.TextView, actionId: Int, event: android.view.KeyEvent?): Boolean {
        if (actionId != android.view.inputmethod.EditorInfo.IME_ACTION_DONE) return false
        (view.parent as android.view.View).requestFocus()
        return true
    }
    /** How the photos of [category] (or of the top categories of [catalog]) fill their cells. */
    @JvmStatic
    fun categoryPhotoStyle(catalog: com.talrerel.osmose.core.model.objects.server.Catalog, category: com.talrerel.osmose.core.model.objects.server.Category?): app.core.model.PhotoStyle =
        catalog.categoryPhotoStyle()

    /**
     * Fits [view] to a photo shown in [style] and, with [background], paints the colour [color]
     * behind it; [request] is returned for the view to load.
     */
    @JvmStatic
    fun <T> fitPhoto(
        request: com.bumptech.glide.RequestBuilder<T>, view: android.widget.ImageView, style: app.core.model.PhotoStyle,
        background: Boolean, @androidx.annotation.ColorRes color: Int
    ): com.bumptech.glide.RequestBuilder<T> {
        view.scaleType = if (style == app.core.model.PhotoStyle.FIT_CENTER) android.widget.ImageView.ScaleType.FIT_CENTER
        else android.widget.ImageView.ScaleType.CENTER_CROP
        if (background) view.setBackgroundColor(androidx.core.content.ContextCompat.getColor(view.context, color))
        return request
    }

    /** The compiled default-argument form of [fitPhoto]: [defaults] 24 leaves the background off. */
    @JvmStatic
    fun <T> fitPhotoWithDefaults(
        request: com.bumptech.glide.RequestBuilder<T>, view: android.widget.ImageView, style: app.core.model.PhotoStyle,
        background: Boolean, color: Int, defaults: Int
    ): com.bumptech.glide.RequestBuilder<T> = fitPhoto(request, view, style, background && defaults and 8 == 0, color)

    /** The string [res] of the fragment's context. */
    @JvmStatic
    fun getScreenString(fragment: Fragment, @StringRes res: Int): String = getString(fragment.requireContext(), res)

    /** The compiled default-argument form of [CatalogListener.onTabSelected]: bit 2 of [defaults] leaves out [currentTab]. */
    @JvmStatic
    fun selectTabWithDefaults(
        listener: com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogListener,
        previousTab: com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogTab?,
        currentTab: com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogTab?, defaults: Int, marker: Any?
    ) = if (defaults and 2 != 0) listener.onTabSelected(previousTab) else listener.onTabSelected(previousTab, currentTab)
}
