package com.talrerel.osmose.core.model.enums.furniture

/** The sections of a product's datasheet, in the order it shows them. */
enum class FurnitureDescTabs { DETAILS, COLLECTION, FULL, ALBUM, MORE_INFO, DIVIDER }
