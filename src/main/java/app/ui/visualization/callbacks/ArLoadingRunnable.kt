/*
 * Fills the binding's overlay container with the AR loading help, but only while the binding's
 * loadingVisible is true. It clears the container and inflates the help layout. It wires the
 * print-marker link to the marker URL from the cached version data and loads the tutorial image
 * with Glide. It then binds the checkbox and close button and shows the container.
 * ToolbarBinding.show sets loadingVisible and then posts this runnable to the container, so the
 * container must already be bound.
 */
package app.ui.visualization.callbacks

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.project.ui.AnimationType
import app.project.ui.AnimationSpeed
import app.project.ui.UrlOpener
import app.project.ui.ViewAnimator
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import app.base.common.storage.prefs.PreferenceStore as PreferencesStore
import core.datalayer.DataCache
import core.datalayer.cached.VersionData

/**
 * Create the AR loading message, including a loader.
 */
class ArLoadingRunnable(private val holder: ToolbarBinding,
                        private val activity: Activity): Runnable {
    override fun run() {
        // The flag is read when the runnable runs, not when it is posted, so a dismiss in between
        // leaves the container untouched.
        if (holder.loadingVisible) {
            // Then add new views.
            holder.views.container!!.apply {
                // Clearing first keeps repeated runs from stacking several help layouts in the
                // container.
                removeAllViews()
                val inflatedView = LayoutInflater
                        .from(activity)
                        .inflate(R.layout.fragment_visualization_help_ar_loading, holder.views.container, false)
                val imageView = inflatedView.findViewById<TalrerelImageView>(R.id.fragment_visualization_help_ar_loadingimage)

                // Add link text view.
                val textView = inflatedView.apply {
                    findViewById<View>(R.id.fragment_visualization_help_ar_print_marker).apply {
                        setOnClickListener {
                            // The URL is read from the cache at click time. instance!! throws if
                            // the cache is unset, and the cast throws if the VERSION entry is not
                            // VersionData.
                            UrlOpener.open(activity, (DataCache
                                    .instance!!
                                    .getData(DataCache.DataLayerType.VERSION) as VersionData)
                                    .markerUrl())
                        }
                    }
                }.findViewById<View>(R.id.fragment_visualization_help_ar_print_marker_text) as TextView

                // The link text shows the displayed form of the URL, while the click opens
                // markerUrl().
                textView.text = (DataCache
                        .instance!!
                        .getData(DataCache.DataLayerType.VERSION) as VersionData)
                        .get().displayedMarkerUrl

                // Add to container.
                holder.views.container!!.addView(inflatedView)

                // Then load images.
                imageView.set(Glide
                        .with(activity)
                        .load(R.drawable.tuto_ar)
                        .apply(RequestOptions()
                                .sizeMultiplier(0.75f)
                                .fitCenter()))

                // Then manage checkbox.
                holder.views.bindViews()
                // bindViews runs after addView because it looks up the checkbox and button inside
                // the container. The box starts from the stored CLOSE_BIG_LOADING preference.
                holder.views.checkBox!!.isChecked = PreferencesStore.getBoolean(activity, "CLOSE_BIG_LOADING")
                // Every toggle writes the new state back under the same key.
                holder.views.checkBox!!.setOnCheckedChangeListener { _, b ->
                    PreferencesStore.putBoolean(activity, "CLOSE_BIG_LOADING", b)
                }

                // Manage the close button.
                holder.views.buttonView!!.setOnClickListener(ArHelpClickListener)

                // Finally, show this to user.
                ViewAnimator(holder.views.container!!, AnimationType.ALPHA_IN, null).apply {
                    speed = AnimationSpeed.INSTANT
                }.start()
            }
        }
    }
}
