/*
 * CENTER_CROP and FIT_CENTER share their names with ImageView scale types.
 */
package app.core.model

/** How a photo fills its view. */
enum class PhotoStyle {
    CENTER_CROP,
    FIT_CENTER,
    PARENT_POLICY,
}
