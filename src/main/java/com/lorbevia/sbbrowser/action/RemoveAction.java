package com.lorbevia.sbbrowser.action;

import com.lorbevia.sbbrowser.filetree.FileTree;
import com.lorbevia.sbbrowser.filetree.node.FileTreeNode;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class RemoveAction extends ToolAction {

    public static final String NAME = "Remove";

    public RemoveAction(FileTree fileTree) {
        super(fileTree, NAME);
        setIcon(new ImageIcon(getClass().getResource("folder_delete.png")));
    }

    public void actionPerformed(ActionEvent ae) {
        FileTreeNode fileNode = getFileNode();
        if (fileNode == null) return;
        if (fileNode.path == null) return;
        // The node is removed from the tree only if the user confirms and the whole delete
        // succeeds.
        if (JOptionPane.showConfirmDialog(fileTree, "Remove " + fileNode.path + " ?", NAME, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            if (deleteDir(new File(fileNode.path))) {
                fileNode.removeFromParent();
                refreshParent();
            }
        }
    }


    /**
     * Deletes depth first, stopping at the first child that fails, so a partial failure leaves the
     * directory and remaining entries in place. A link to a directory is deleted as the link only,
     * and a directory that cannot be listed fails.
     */
    static public boolean deleteDir(File dir) {
        if (dir.isDirectory() && !Files.isSymbolicLink(dir.toPath())) {
            String[] children = dir.list();
            if (children == null) {
                return false;
            }
            for (String child : children) {
                if (!deleteDir(new File(dir, child))) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

}
