/*
 * Lets the default renderer set the row's text, colours and stock icon, then replaces the icon
 * with the node's own whenever the value is a BaseTreeNode; other values keep the stock icon, and
 * the same label object is returned for every row.
 */
package com.lorbevia.sbbrowser.filetree;

import com.lorbevia.sbbrowser.filetree.node.BaseTreeNode;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Draws each node of the file tree with its name and its own icon.
 */
public class FileTreeCellRenderer extends DefaultTreeCellRenderer {

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        if (value instanceof BaseTreeNode) {
            setIcon(((BaseTreeNode) value).getIcon());
        }
        return this;
    }
}
