/*
 * Formats backend timestamps as medium dates of the default locale. The formatter is built once
 * and reused until clearCache drops it.
 */
package com.talrerel.osmose.core.model.objects.server

import java.text.DateFormat

/**
 * The backend's dates (seconds since 1970) and their display in the current language.
 */
object Date {
    /**
     * Built lazily on the first call; 90 seconds become 90,000 milliseconds for java.util.Date.
     */
    private var format: DateFormat? = null

    /** The date [seconds] as the current language writes it. */
    @JvmStatic
    fun format(seconds: Long): String =
        (format ?: DateFormat.getDateInstance(DateFormat.MEDIUM).also { format = it }).format(java.util.Date(seconds * 1000))

    /** Drops the formats made for the former language. */
    @JvmStatic
    fun clearCache() {
        // The next format call builds a fresh formatter for the current locale.
        format = null
    }
}
