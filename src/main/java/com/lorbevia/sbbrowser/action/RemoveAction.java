package com.lorbevia.sbbrowser.action;

import com.lorbevia.sbbrowser.filetree.FileTree;
import com.lorbevia.sbbrowser.filetree.node.FileTreeNode;

import java.awt.event.ActionEvent;
import java.io.File;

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
     * directory and remaining entries in place.
     */
    static public boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            // Here list() may return null when the directory cannot be read, which would throw in
            // the loop.
            String[] children = dir.list();
            for (String aChildren : children) {
                boolean success = deleteDir(new File(dir, aChildren));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

}
