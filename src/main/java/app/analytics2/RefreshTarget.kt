/*
 * Listeners receive these through BaseActivity.refresh and test them with its shouldRefresh and
 * refreshRequired helpers.
 */
package app.analytics2

/**
 * The data a screen shows that may need a refresh after a change elsewhere.
 */
enum class RefreshTarget {
    BOOKMARKS,
    PROJECTS,
    SETTINGS,
    CART,
    CATEGORY_CHILDREN
}
