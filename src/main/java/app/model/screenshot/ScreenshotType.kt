/*
 * Tags a screenshot's purpose with two flags; each constant sets at most one of them.
 */
package app.model.screenshot

/** What a screenshot is for: the user's picture, a chooser option's picture in the project, or the generator's. */
enum class ScreenshotType(val isProjectScreenshot: Boolean, val isAutomatic: Boolean) {
    SCREENSHOT(false, false),
    PROJECT(true, false),
    AUTOMATIC(false, true)
}
