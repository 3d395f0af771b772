/*
 * Loads a named white page into the editor context.
 */
package app.editor.commands;

import com.badlogic.gdx.graphics.Pixmap;

import app.editor.command.Command;
import app.editor.logic.context.EditorContext;

/**
 * Loads a white page, setting its pixmap first when one is given.
 */
public class CmdWhitePageLoad extends Command {

    public Pixmap pixmap;
    public String pageName;

    public CmdWhitePageLoad(EditorContext editorContext) {
        super(editorContext);
        this.name = "CmdWhitePageLoad";
    }

    @Override
    public void execute() {
        // A null pixmap skips setting, so the white page keeps any pixmap it already has.
        if(pixmap != null) {
            editorContext.whitePage.setPixmap(pixmap);
        }
        // Called whether or not a pixmap was given, with pageName as set by the caller.
        editorContext.whitePage.load(pageName);
    }

    @Override
    public void undo() {

    }
}
