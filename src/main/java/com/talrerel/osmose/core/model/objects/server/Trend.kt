package com.talrerel.osmose.core.model.objects.server

import com.talrerel.osmose.core.model.enums.home_slides.HomeSlideType

/** A home slide with a staged photo whose points of information show furnitures. */
class Trend(row: Map<String, Any?>, val pois: List<PhotoPointOfInformation>) : HomeSlide(row, HomeSlideType.TREND)
