/*
 * A shared, stateless supplier that returns false on each call.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

internal object FalseSupplier : () -> Boolean {

    override fun invoke(): Boolean {
        return false
    }
}
