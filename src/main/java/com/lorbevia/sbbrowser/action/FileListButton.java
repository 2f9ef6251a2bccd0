/*
 * Drop-down with three file actions: new file, new folder (NewFileAction with isDir true) and
 * remove. The three actions are kept in public fields and installed with setActions, because the
 * implicit super call passes none.
 */
package com.lorbevia.sbbrowser.action;

import com.lorbevia.sbbrowser.filetree.FileTree;

/**
 * File List Button
 */
public class FileListButton extends ListButton {

    public ToolAction newFileAction;
    public ToolAction newFolderAction;
    public ToolAction removeAction;

    public FileListButton(FileTree fileTree) {
        newFileAction = new NewFileAction(fileTree);
        newFolderAction = new NewFileAction(fileTree, true);
        removeAction = new RemoveAction(fileTree);

        setActions(new ToolAction[] {newFileAction, newFolderAction, removeAction});
    }
}
