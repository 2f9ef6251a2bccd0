/*
 * Swing panel stacking a toolbar and a path text field above a scrollable FileTree. Selecting a
 * file node copies its path into the text field, and pressing Enter in the field asks the tree to
 * select the typed path. Double-clicking a selected non-directory node calls openFile, which here
 * only prints the node's URL and which subclasses override. Hiding the root while showing root
 * handles makes the root's children appear as the top level.
 */
package com.lorbevia.sbbrowser.filedialog;

import com.lorbevia.sbbrowser.filetree.FileTree;
import com.lorbevia.sbbrowser.filetree.icon.Ico;
import com.lorbevia.sbbrowser.filetree.icon.IcoImpl;
import com.lorbevia.sbbrowser.filetree.node.FileTreeNode;
import com.lorbevia.sbbrowser.toolbar.ToolBar;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class FileTreeDialog extends JPanel implements MouseListener, TreeSelectionListener, ActionListener {

    public FileTree fileTree;
    public JTextField textField;
    public ToolBar toolBar;

    public FileTreeDialog() {
        this(new IcoImpl(), null);
    }

    public FileTreeDialog(Ico ico) {
        this(ico, null);
    }

    /**
     * A non-null search is passed to the tree as the path to select on startup.
     */
    public FileTreeDialog(Ico ico, String search) {
        fileTree = new FileTree(ico, search);
        textField = new JTextField();

        toolBar = new ToolBar(fileTree);

        JPanel toolPanel = new JPanel(new BorderLayout(0, 0));
        toolPanel.add(toolBar, BorderLayout.NORTH);
        toolPanel.add(textField);
        setLayout(new BorderLayout());

        add(toolPanel, BorderLayout.NORTH);
        add(new JScrollPane(fileTree));

        fileTree.addMouseListener(this);
        fileTree.addTreeSelectionListener(this);
        fileTree.setRootVisible(false);
        fileTree.setShowsRootHandles(true);
        textField.addActionListener(this);
    }

    @Override
    public void mouseClicked(MouseEvent me) {
        if (me.getClickCount() != 2) return;
        TreePath mousePath = fileTree.getPathForLocation(me.getX(), me.getY());
        if (mousePath == null) return;
        TreePath treePath = fileTree.getSelectionPath();
        if (treePath == null) return;
        // The double-click must land on the row that is already selected; clicks on empty space or
        // another row return early, so openFile only receives the node the selection listener last
        // reported.
        if (!mousePath.equals(treePath)) return;
        Object node = treePath.getLastPathComponent();
        if (!(node instanceof FileTreeNode)) return;
        FileTreeNode fileNode = (FileTreeNode) node;
        // Directories stop here and are left to JTree's own double-click expand toggle.
        if (fileNode.isDirectory()) return;
        openFile(fileNode);
    }

    public void onClick(FileTreeNode fileNode) {
        textField.setText(fileNode.path);
    }

    public void openFile(FileTreeNode fileNode) {
        System.out.println(fileNode.getUrl());
    }

    @Override
    public void mousePressed(MouseEvent me) {
    }

    @Override
    public void mouseReleased(MouseEvent me) {
    }

    @Override
    public void mouseEntered(MouseEvent me) {
    }

    @Override
    public void mouseExited(MouseEvent me) {
    }

    @Override
    public void valueChanged(TreeSelectionEvent tse) {
        TreePath path = tse.getPath();
        Object node = path.getLastPathComponent();
        if (node instanceof FileTreeNode)
            onClick((FileTreeNode) node);
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource().equals(textField)) {
            fileTree.select(textField.getText());
        }
    }
}
