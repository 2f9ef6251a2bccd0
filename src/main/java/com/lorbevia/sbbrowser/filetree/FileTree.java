/*
 * JTree over the filesystem that loads children lazily: expanding a BaseTreeNode loads it, and
 * collapsing clears its init flag so the next expansion loads again. The root is a FileTreeNode
 * for the first root FileSystemView reports. select searches on a background thread behind a wait
 * node, then refreshes the root and selects any found node on the event thread.
 */
package com.lorbevia.sbbrowser.filetree;

import com.lorbevia.sbbrowser.filetree.icon.Ico;
import com.lorbevia.sbbrowser.filetree.node.BaseTreeNode;
import com.lorbevia.sbbrowser.filetree.node.FileTreeNode;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class FileTree extends JTree implements TreeExpansionListener {

    private BaseTreeNode root;
    private Ico ico;


    public FileTree(Ico ico) {
        this(ico, null);
    }

    public FileTree(Ico ico, String search) {
        super();
        this.ico = ico;
        root = new FileTreeNode(ico, FileSystemView.getFileSystemView().getRoots()[0],true, false);

        DefaultTreeModel treeModel = new DefaultTreeModel(root);

        setCellRenderer(new FileTreeCellRenderer());
        setModel(treeModel);
        addTreeExpansionListener(this);

        // Without a search the root's children load at once; with one, the background search in
        // select does the loading.
        if (!select(search))
            root.load(this);
    }

    public void selectNode(BaseTreeNode node) {
        final TreePath treePath = new TreePath(node.getPathNode().toArray());
        setSelectionPath(treePath);
        expandPath(treePath);
        // Scrolling is queued as a later event so it runs after the expansion above has been
        // processed.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                scrollPathToVisible(treePath);
            }
        });
    }

    @Override
    public void treeExpanded(TreeExpansionEvent tee) {
        Object node = tee.getPath().getLastPathComponent();
        if (node instanceof BaseTreeNode)
            ((BaseTreeNode) node).load(this);
    }

    @Override
    public void treeCollapsed(TreeExpansionEvent tee) {
        Object node = tee.getPath().getLastPathComponent();
        if (node instanceof BaseTreeNode)
            ((BaseTreeNode) node).setInitChilds(false);
    }

    public boolean select(String search) {
        if (search == null) return false;
        // The path is lowercased, backslashes become slashes, and trailing slashes are stripped
        // one at a time until none remain, e.g. C:\Dir\ becomes c:/dir.
        search = search.toLowerCase().replace("\\", "/");
        while (true) {
            String editSearch = search.replaceFirst("/$", "");
            if (editSearch.equals(search)) break;
            search = editSearch;
        }
        final String finalSearch = search;
        new Thread() {
            public void run() {
                root.setInitChilds(false);
                root.createWaitNode(FileTree.this, "Searching...");
                final BaseTreeNode node = root.select(FileTree.this, finalSearch);
                root.nodeRefresh(FileTree.this);
                if (node != null)
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            selectNode(node);
                        }
                    });
            }
        }.start();
        // True means the search was started, not that a node was found; only a null search returns
        // false.
        return true;
    }

    public Ico getIco() {
        return ico;
    }
}
