/*
 * DEFAULT is the only screen a start can name here.
 */
package app.internal.configurator.android.opening

/**
 * The screen that a start opens.
 */
enum class StartScreen {
    DEFAULT
}
