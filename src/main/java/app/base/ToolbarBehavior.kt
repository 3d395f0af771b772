/*
 * BaseActivity.setToolbarBehavior turns BACK into the arrow icon and a back press, and DRAWER into
 * the menu icon that opens the drawer.
 */
package app.base

/**
 * What the toolbar's navigation icon does: open the drawer, or go back.
 */
enum class ToolbarBehavior {
    DRAWER,
    BACK
}
