/*
 * Shows one catalog background in an ImageView: a photo loaded by Glide when a URL was given,
 * otherwise a drawable on a background colour. The companion builds the fragment with its
 * arguments and swaps it into the background container, and onCreateView then picks the mode from
 * those arguments.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.catalog.multi.CatalogBackgroundFallbackListener
import app.catalog.multi.CatalogBackgroundLoadListener
import com.bumptech.glide.Glide
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.utils.Transition

/** The background of the catalog: a photo, or a drawable on a colour. */
class CatalogFragmentBackground : Fragment() {

    /** What the Glide listeners style once the photo is ready. */
    interface Host {
        val backgroundView: View
    }

    /**
     * 0 when no drawable was given, as with show().
     */
    fun drawable(): Int = requireArguments().getInt(DRAWABLE_KEY, 0)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = ImageView(inflater.context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        val host = object : Host {
            override val backgroundView: View = view
        }
        val args = requireArguments()
        val url = args.getString(URL_KEY)
        if (url != null) {
            // Starts invisible; the view reaches the Glide listeners through Host.
            view.alpha = 0f
            // If the URL fails to load, the bundled catalog_background drawable loads instead,
            // with the fallback listener.
            Glide.with(this).load(url).listener(CatalogBackgroundLoadListener(host))
                .error(Glide.with(this).load(R.drawable.catalog_background).listener(CatalogBackgroundFallbackListener(host)))
                .into(view)
        } else {
            // Without a URL, the view uses the given colour, or R.color.background when none was
            // passed, behind the drawable.
            view.setBackgroundResource(args.getInt(BACKGROUND_COLOR_KEY, R.color.background))
            view.setImageResource(drawable())
        }
        return view
    }

    companion object {
        /**
         * Tag of the background in its container; replace puts it on each new background.
         */
        private const val TAG = "CatalogFragmentBackgroundTag"
        private const val URL_KEY = "URL_KEY"
        private const val DRAWABLE_KEY = "DRAWABLE_KEY"
        private const val BACKGROUND_COLOR_KEY = "BACKGROUND_COLOR_KEY"

        /**
         * Sets no URL, so onCreateView takes the drawable-on-colour path.
         */
        fun newInstance(drawable: Int, color: Int) = CatalogFragmentBackground().apply {
            arguments = Bundle().apply {
                putInt(DRAWABLE_KEY, drawable)
                putInt(BACKGROUND_COLOR_KEY, color)
            }
        }

        /** A fade between backgrounds, unless the catalog stays in place. */
        fun withTransition(via: Transition, transaction: FragmentTransaction): FragmentTransaction =
            if (via == Transition.NONE) transaction else transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)

        /** Shows the photo at [url] behind the catalog. */
        fun show(manager: FragmentManager, url: String?, via: Transition) {
            val fragment = CatalogFragmentBackground().apply { arguments = Bundle().apply { putString(URL_KEY, url) } }
            // replace removes the previous background in the container, and commitNow applies the
            // change synchronously, so the new background is in place when show returns.
            withTransition(via, manager.beginTransaction())
                .replace(R.id.fragment_catalog_background_container, fragment, TAG)
                .commitNow()
        }
    }
}
