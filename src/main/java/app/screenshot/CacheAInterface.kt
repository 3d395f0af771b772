/*
 * Gives access to the app controller.
 */
package app.screenshot

import app.analytics2.AppController

/** What reads the open project's configurations through the app controller. */
interface CacheAInterface {
    val appController: AppController
}
