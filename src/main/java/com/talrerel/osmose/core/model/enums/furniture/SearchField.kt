package com.talrerel.osmose.core.model.enums.furniture

/** The predefined fields of the product search; the hints go by the ordinal. */
enum class SearchField { COLLECTION, X_DIMENSION, Y_DIMENSION, Z_DIMENSION, NAME, PROVIDER, REFERENCE, TEXT }
