/*
 * Generic toolbar action with a caller-supplied name and icon; triggering it only prints the
 * action name to standard output.
 */
package com.lorbevia.sbbrowser.action;

import com.lorbevia.sbbrowser.filetree.FileTree;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class SimpleAction extends ToolAction {

    public SimpleAction(FileTree fileTree, String name, Icon icon) {
        super(fileTree, name, icon);
    }

    public void actionPerformed(ActionEvent e) {
        System.out.println(getName());
    }

}
