/*
 * Declares the recap calls. Showing and hiding take one of three styles, and the banner update
 * says whether its list changed and may receive no recap.
 */
package com.talrerel.osmose.core.presentation.views

import com.talrerel.osmose.core.model.objects.runtime.views.TopBannerRecap

/** The recap of the project: its panel and the configurator's top banner. */
interface RecapView {
    fun showRecap(recapStyle: Style)
    fun hideRecap(recapStyle: Style)
    fun updateTopBanner(bannerState: BannerState, listChanged: Boolean, recap: TopBannerRecap?)

    enum class Style { CART_RECAP, ORDER_RECAP, RECAP }

    /** The top banner: off, shown without its list, or expanded with it. */
    enum class BannerState { DISABLED, HIDDEN, EXPANDED }
}
