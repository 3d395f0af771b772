/*
 * Two aliases of TopBannerViewHolder; aliases are not new types, so values pass freely between the
 * names.
 */
package app.ui.visualization.callbacks

import com.talrerel.osmose.android.activities.fragments.visualization.TopBannerViewHolder

/** The same as [TopBannerViewHolder], under the names the banner's callbacks use. */
typealias PriceHost = TopBannerViewHolder
typealias ExpandableHeader = TopBannerViewHolder
