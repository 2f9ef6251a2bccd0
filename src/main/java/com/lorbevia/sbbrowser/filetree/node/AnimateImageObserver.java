package com.lorbevia.sbbrowser.filetree.node;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Repaints the row of a node for each new frame of its animated icon, for as long as the node is
 * in the tree.
 */
public class AnimateImageObserver implements ImageObserver {
    private JTree jTree;
    private BaseTreeNode node;

    public AnimateImageObserver(JTree jTree, BaseTreeNode node) {
        this.jTree = jTree;
        this.node = node;
    }

    public boolean imageUpdate(Image img, int flags, int x, int y, int width, int height) {
        // Once the node leaves its parent, returning false tells the image to stop sending frame
        // updates.
        boolean inTree = node.getParent() != null && node.getParent().getIndex(node) >= 0;
        if (inTree && (flags & (FRAMEBITS | ALLBITS)) != 0) {
            // The row bounds are read on the event thread, where the tree lays out its rows.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // The bounds are null when the row is not shown, for example under a collapsed
                    // parent, and nothing is repainted then.
                    Rectangle bounds = jTree.getPathBounds(new TreePath(node.getPathNode().toArray()));
                    if (bounds != null) {
                        jTree.repaint(bounds);
                    }
                }
            });
        }
        return inTree;
    }
}
