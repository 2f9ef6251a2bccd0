/*
 * Placeholder child shown while a folder loads. It is a leaf with the caller's label, and its
 * animated icon is given an observer built from the tree and this node.
 */
package com.lorbevia.sbbrowser.filetree.node;

import javax.swing.ImageIcon;
import javax.swing.JTree;

public class WaitTreeNode extends BaseTreeNode {

    public WaitTreeNode(BaseTreeNode parent, JTree jTree, String name) {
        super(parent, name);
        ImageIcon icon = new ImageIcon(getClass().getResource("wait.gif"));
        icon.setImageObserver(new AnimateImageObserver(jTree, this));
        setIcon(icon);
    }

    @Override
    public boolean isLeaf() {
        return true;
    }
}
