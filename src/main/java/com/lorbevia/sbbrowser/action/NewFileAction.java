/*
 * Creates an empty file or, when isDir is set, a directory inside the directory selected in the
 * tree. It asks for a name, creates the entry only if nothing exists at that path, and reloads the
 * node after a successful creation. The label and icon come from look-and-feel keys chosen by
 * isDir.
 */
package com.lorbevia.sbbrowser.action;

import com.lorbevia.sbbrowser.filetree.FileTree;
import com.lorbevia.sbbrowser.filetree.node.FileTreeNode;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Create new file/directory action
 */
public class NewFileAction extends ToolAction {

    private boolean isDir;
    public static final String NEW_FOLDER = "New Folder";
    public static final String NEW_FILE = "New File";

    /**
     * constructor
     *
     * @param fileTree file tree dialog
     */
    public NewFileAction(FileTree fileTree) {
        this(fileTree, false);
    }

    /**
     * constructor
     *
     * @param fileTree file tree dialog
     * @param isDir if <code>true</code> then create new directory else create new file
     */
    public NewFileAction(FileTree fileTree, boolean isDir) {
        super(fileTree,
                ((isDir) ? NEW_FOLDER : NEW_FILE),
                ((isDir)
                ? UIManager.getIcon("FileChooser.newFolderIcon")
                : UIManager.getIcon("FileView.fileIcon")));
        this.isDir = isDir;
    }

    public void actionPerformed(ActionEvent e) {
        // Works only for a directory node with a path; otherwise it returns silently.
        FileTreeNode fileNode = getFileNode();
        if (fileNode == null) {
            return;
        }
        if (!fileNode.isDirectory()) {
            return;
        }
        if (fileNode.path == null) {
            return;
        }
        String fileName = JOptionPane.showInputDialog(fileTree,
                                "Name", getName(), JOptionPane.INFORMATION_MESSAGE);
        // A null name means the dialog was cancelled, and an empty name is ignored as well.
        if ((fileName != null) && (fileName.length() > 0)) {
            // The name is joined with "/" unchanged, so a name such as "a/b" points into a
            // subfolder that must already exist for mkdir or createNewFile to succeed.
            File file = new File(fileNode.path + "/" + fileName);
            if (file.exists()) {
                return;
            }
            try {
                // The node is reloaded only when creation returned true. If createNewFile throws
                // an IOException, the trace is printed and the tree is left as it was.
                if (((isDir) ? file.mkdir() : file.createNewFile())) {
                    reloadNode();
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}
