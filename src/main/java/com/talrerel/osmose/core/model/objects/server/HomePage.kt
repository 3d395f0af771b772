package com.talrerel.osmose.core.model.objects.server

import com.talrerel.osmose.core.model.enums.home_slides.HomeSlideType

/** A home slide with a cover photo and shortcuts into the catalog. */
class HomePage(row: Map<String, Any?>, val shortcuts: List<HomePageShortcut>) : HomeSlide(row, HomeSlideType.HOMEPAGE)
