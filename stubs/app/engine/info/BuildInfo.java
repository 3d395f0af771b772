// Stand-in for the 3D engine's build information of a model (app.editor.commands.CmdLoadJson reads it from the
// model's JSON params); the engine that builds the model from it is not rebuilt.
package app.engine.info;

public class BuildInfo {
}
