/*
 * Base of a lazily filled Swing tree. A node has no children until load is called, which fills its
 * child list either on the calling thread or on a new background thread that first shows a wait
 * node. The initChilds flag marks that loading has started, and finalInitChilds that the children
 * are in place. load and createWaitNode change the child list only through onEventThread, while
 * subclasses compute children in findChilds off the event thread. select walks down by path to
 * find a node, loading folders on the way.
 */
package com.lorbevia.sbbrowser.filetree.node;

import com.lorbevia.sbbrowser.filetree.FileTree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class BaseTreeNode implements MutableTreeNode {
    /**
     * Filled by setChilds or createWaitNode. Because of the cast, insert accepts only BaseTreeNode
     * instances.
     */
    public ArrayList<BaseTreeNode> childs = new ArrayList<BaseTreeNode>();
    private BaseTreeNode parent;
    private boolean initChilds = false;
    private boolean finalInitChilds = false;
    private Icon icon;
    protected String name;
    public String path;

    public BaseTreeNode(BaseTreeNode parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    @Override
    public TreeNode getChildAt(int childIndex) {
        return childs.get(childIndex);
    }

    public int getChildCount() {
        return childs.size();
    }

    public TreeNode getParent() {
        return parent;
    }

    public int getIndex(TreeNode node) {
        return childs.indexOf(node);
    }

    public boolean getAllowsChildren() {
        return true;
    }

    /**
     * A folder counts as a leaf only after its children are loaded and none were found, so an
     * unloaded folder still shows an expand handle.
     */
    public boolean isLeaf() {
        if(!isDirectory()) {
            return true;
        }
        if(isFinalInitChilds()) {
            return childs.size() == 0;
        }
        return false;
    }

    public Enumeration children() {
        return Collections.enumeration(childs);
    }

    public void insert(MutableTreeNode child, int index) {
        childs.add(index, (BaseTreeNode) child);
    }

    public void remove(int index) {
        childs.remove(index);
    }

    public void remove(MutableTreeNode node) {
        childs.remove(node);
    }

    public void setUserObject(Object object) {
    }

    public void removeFromParent() {
        parent.remove(this);
    }

    public void setParent(MutableTreeNode newParent) {
        parent = (BaseTreeNode) newParent;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    @Override
    public String toString() {
        return name;
    }

    public boolean isInitChilds() {
        if(isDirectory()) {
            return initChilds;
        } else {
            return false;
        }
    }

    public boolean isFinalInitChilds() {
        if(isDirectory()) {
            return finalInitChilds;
        } else {
            return false;
        }
    }

    /**
     * Every call clears finalInitChilds. After setInitChilds(true) the node is not final until
     * setChilds runs, and setInitChilds(false) lets the next load fill it again.
     */
    public void setInitChilds(boolean initChilds) {
        this.initChilds = initChilds;
        finalInitChilds = false;
    }

    public boolean isDirectory() {
        return false;
    }

    public void load(JTree jTree) {
        load(jTree, true);
    }

    /**
     * Returns at once for files and for folders whose loading has already started, so repeated
     * calls load only once. With isThread, the wait node is shown and the new thread finds the
     * children, which replace the wait node with a reload. Without it, the children are found and
     * set on the caller's thread, with no reload.
     */
    public void load(final JTree jTree, boolean isThread) {
        if(!isDirectory()) {
            return;
        }
        if(isInitChilds()) {
            return;
        }
        setInitChilds(true);
        if(isThread) {
            new Thread() {
                @Override
                public void run() {
                    createWaitNode(jTree, "Loading...");
                    setChilds(findChilds(), jTree);
                }
            }.start();
        } else {
            createChildNodes();
        }
    }

    /**
     * Only path is lower-cased in the prefix tests, so search must be lower case for the walk to
     * descend. For example, folder "/home/u" is entered for "/home/u/docs/a.txt" but not for
     * "/home/user". The method returns the deepest matching node, returns this when no child
     * matches, and returns null outside this subtree.
     */
    public BaseTreeNode select(FileTree fileTree, String search) {
        if(path != null && search.equalsIgnoreCase(path)) {
            return this;
        }

        // nodes without a path (e.g. roots) are always searched through
        if((path == null || (isDirectory() ? search.startsWith(path.toLowerCase() + "/") : search.startsWith(path.toLowerCase())))) {
            load(fileTree, false);
            for(BaseTreeNode child: childs) {
                BaseTreeNode node = child.select(fileTree, search);
                if(node != null) {
                    return node;
                }
            }
            return this;
        } else {
            return null;
        }
    }

    public void createWaitNode(final JTree jTree, String name) {
        final BaseTreeNode waitNode = new WaitTreeNode(this, jTree, name);
        onEventThread(new Runnable() {
            public void run() {
                childs.clear();
                childs.add(waitNode);
                nodeRefresh(jTree);
            }
        });
    }

    public void createChildNodes() {
        setChilds(findChilds(), null);
    }

    /**
     * The children are found on the calling thread, but put in place on the event thread, together
     * with the reload when a tree is given, so Swing never sees a child list that its model has not
     * reported.
     */
    private void setChilds(final ArrayList<BaseTreeNode> found, final JTree jTree) {
        onEventThread(new Runnable() {
            public void run() {
                childs.clear();
                childs.addAll(found);
                finalInitChilds = true;
                if(jTree != null) {
                    nodeRefresh(jTree);
                }
            }
        });
    }

    /**
     * Reloads the model from this node, so the tree's model must be a DefaultTreeModel.
     */
    public void nodeRefresh(final JTree jTree) {
        onEventThread(new Runnable() {
            public void run() {
                DefaultTreeModel treeModel = (DefaultTreeModel)jTree.getModel();
                treeModel.reload(BaseTreeNode.this);
            }
        });
    }

    /**
     * Runs a change of the tree on the event thread and waits for it.
     */
    private static void onEventThread(Runnable change) {
        // On the event thread the change runs directly, because invokeAndWait cannot be called
        // from there. On any other thread the caller blocks until the change is done, and a
        // failure is rethrown unchecked.
        if(SwingUtilities.isEventDispatchThread()) {
            change.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(change);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public ArrayList<BaseTreeNode> findChilds() {
        return new ArrayList<BaseTreeNode>();
    }

    public ArrayList<TreeNode> getPathNode() {
        return getPathNode(this);
    }

    /**
     * Builds the list root first by recursing through the parents. For example, root, folder and
     * file give [root, folder, file], the order a TreePath uses.
     */
    public ArrayList<TreeNode> getPathNode(TreeNode node) {
        if(node == null) {
            return null;
        }
        ArrayList<TreeNode> parentNodes = getPathNode(node.getParent());
        ArrayList<TreeNode> nodes = new ArrayList<TreeNode>((parentNodes != null ? parentNodes.size() : 0) + 1);
        if(parentNodes != null) {
            nodes.addAll(parentNodes);
        }
        nodes.add(node);
        return nodes;
    }
}
