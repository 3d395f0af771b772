/*
 * Singleton whose shade search hands off to the shades service; instance always returns this
 * object.
 */
package com.talrerel.osmose.core.search

import app.client.main.shared.domain.services.Services

/** The searches over the app's data; the shades' is the shades' service. */
object SearchEngine {
    val instance: SearchEngine? get() = this

    fun shades() = Services.shades()
}
