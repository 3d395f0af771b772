// Stand-in for the 3D engine's build parameters of a model (app.editor.commands.CmdLoadJson reads them from the
// model's JSON params); the engine that builds the model from them is not rebuilt.
package app.engine.build;

public class BuildParams {
}
