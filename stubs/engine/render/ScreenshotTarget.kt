// Stand-in data of the 3D engine (see engine.actions.ActionDispatcher): what a screenshot frames;
// the app only hands it on.
package engine.render

class ScreenshotTarget
