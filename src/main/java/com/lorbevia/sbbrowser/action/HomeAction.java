package com.lorbevia.sbbrowser.action;

import com.lorbevia.sbbrowser.filetree.FileTree;

import java.awt.event.ActionEvent;

import javax.swing.filechooser.FileSystemView;

/**
 * Home action
 */
public class HomeAction extends ToolAction {

    private static FileSystemView fsv = FileSystemView.getFileSystemView();
    public static String NAME = "Home";

    /**
     * constructor
     *
     * @param fileTree  file tree dialog
     */
    public HomeAction(FileTree fileTree) {
        // Both the icon and the selected path come from FileSystemView's default directory, which
        // need not be the user home directory.
        super(fileTree, NAME, fsv.getSystemIcon(fsv.getDefaultDirectory()));
    }

    /**
     * perform home action
     *
     * @param e event
     */
    public void actionPerformed(ActionEvent e) {
        fileTree.select(fsv.getDefaultDirectory().getAbsolutePath());
    }
}
