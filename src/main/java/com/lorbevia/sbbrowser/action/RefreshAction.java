/*
 * Toolbar action that reloads the selected directory's children, or its parent directory's when a
 * file is selected, through ToolAction.reloadNode.
 */
package com.lorbevia.sbbrowser.action;

import com.lorbevia.sbbrowser.filetree.FileTree;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class RefreshAction extends ToolAction {

    public static final String NAME = "Refresh";

    public RefreshAction(FileTree fileTree) {
        super(fileTree, NAME);
        setIcon(new ImageIcon(getClass().getResource("refresh.gif")));
    }

    public void actionPerformed(ActionEvent ae) {
        reloadNode();
    }
}
