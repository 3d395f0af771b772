// Stand-in data of the 3D engine (see engine.actions.ActionDispatcher): a part of a loaded model
// that a screenshot frames; the app only hands it on.
package engine.model

class ModelPart
