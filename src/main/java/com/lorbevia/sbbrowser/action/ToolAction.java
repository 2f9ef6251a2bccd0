/*
 * Base for toolbar actions bound to one FileTree: helpers read the selection's last path component
 * and refresh or reload that node or its parent. Subclasses supply actionPerformed and use
 * getFileNode for filesystem entries. setIcon updates both the stored field and the Swing
 * SMALL_ICON value, so buttons built from the action show the change.
 */
package com.lorbevia.sbbrowser.action;

import com.lorbevia.sbbrowser.filetree.FileTree;
import com.lorbevia.sbbrowser.filetree.node.BaseTreeNode;
import com.lorbevia.sbbrowser.filetree.node.FileTreeNode;
import com.lorbevia.sbbrowser.filetree.node.ZipTreeNode;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.tree.TreePath;

public abstract class ToolAction extends AbstractAction {

    protected FileTree fileTree;

    private String name;
    private Icon icon;

    protected ToolAction(FileTree fileTree, String name) {
        this(fileTree, name, null);
    }

    protected ToolAction(FileTree fileTree, String name, Icon icon) {
        super(name, icon);
        this.fileTree = fileTree;
        this.name = name;
        this.icon = icon;
    }
    /**
     * Returns null when nothing is selected, when the selection is not a FileTreeNode, or when it
     * is a ZipTreeNode, so entries inside archives are kept out of file operations.
     */
    public FileTreeNode getFileNode() {
        Object node = getNode();
        if (node == null) return null;
        if (!(node instanceof FileTreeNode)) return null;
        if (node instanceof ZipTreeNode) return null;
        return (FileTreeNode) node;
    }
    public Object getNode() {
        TreePath path = fileTree.getSelectionPath();
        if (path == null) return null;
        return path.getLastPathComponent();
    }

    public String getName() {
        return name;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
        putValue(Action.SMALL_ICON, icon);
    }

    public void refreshParent() {
        Object node = getNodeParent();
        if (!(node instanceof BaseTreeNode)) return;
        BaseTreeNode parent = (BaseTreeNode) node;
        parent.nodeRefresh(fileTree);
    }

    public void reloadParent(){
        reloadNode(getNodeParent());
    }

    public void reloadNode(){
        reloadNode(getNode());
    }
    /**
     * A non-directory node is never reloaded itself; the call recurses to its parent. The init
     * flag is cleared before load, the same reset FileTree applies on collapse.
     */
    public void reloadNode(Object node){
        if ((node == null) || !(node instanceof BaseTreeNode)) return;
        BaseTreeNode baseNode = (BaseTreeNode) node;
        if (!baseNode.isDirectory()) {
            reloadNode(baseNode.getParent());
            return;
        }
        baseNode.setInitChilds(false);
        baseNode.load(fileTree);
    }

    public Object getNodeParent() {
        Object node = getNode();
        if (node == null) return null;
        if (!(node instanceof BaseTreeNode)) return null;
        return ((BaseTreeNode) node).getParent();
    }
}
