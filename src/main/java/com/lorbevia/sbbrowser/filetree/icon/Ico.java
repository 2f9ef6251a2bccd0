/*
 * Declares the two icon lookups: one by file name and one by tree node.
 */
package com.lorbevia.sbbrowser.filetree.icon;

import com.lorbevia.sbbrowser.filetree.node.FileTreeNode;

import javax.swing.Icon;

public interface Ico {
    public Icon getIcon(String filename);
    public Icon getIcon(FileTreeNode node);
}
