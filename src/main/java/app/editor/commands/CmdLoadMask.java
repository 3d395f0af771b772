package app.editor.commands;

import com.badlogic.gdx.graphics.Pixmap;

import app.editor.command.Command;
import app.editor.logic.context.EditorContext;

public class CmdLoadMask extends Command {

    public Pixmap mask;

    public CmdLoadMask(EditorContext editorContext) {
        super(editorContext);
        this.name = "CmdLoadMask";
    }

    @Override
    public void execute() {
        // applyMask reports failure by returning false; that becomes an exception here.
        if(!editorContext.applyMask(mask)) {
            throw new RuntimeException("Not in Freeze mode");
        }
    }

    @Override
    public void undo() {

    }
}
