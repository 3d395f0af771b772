/*
 * The values are NONE, four MONITOR states and three numbered WHITEPAGE steps.
 */
package app.configurator.model.loading

/** Where the AR or white page loading of the configurator is. */
enum class LoadingState {
    NONE,
    MONITOR_STABILIZING,
    MONITOR_NO_PLANE,
    MONITOR_ALL_OK,
    MONITOR_MODEL_FIT,
    WHITEPAGE_STEP1,
    WHITEPAGE_STEP2,
    WHITEPAGE_STEP3,
}
