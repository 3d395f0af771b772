package com.talrerel.osmose.android.utils

/** How the catalog moved to its current item: deeper, back up, or in place. */
enum class Transition { NONE, FORWARD, BACKWARD }
