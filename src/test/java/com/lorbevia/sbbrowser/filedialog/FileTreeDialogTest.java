/*
 * Runs FileTreeDialog on its own in a JFrame, over a temporary folder holding a subfolder, files
 * whose names differ in case, and zip archives. Each test drives the tree through the Gui helpers
 * by typing paths, expanding nodes, pressing toolbar actions and answering their modal dialogs. It
 * then checks both the disk and the tree's nodes. Background loading is awaited with waitFor and
 * loaded, not with fixed sleeps.
 */
package com.lorbevia.sbbrowser.filedialog;

import com.lorbevia.sbbrowser.filetree.FileTree;
import com.lorbevia.sbbrowser.filetree.node.BaseTreeNode;
import com.lorbevia.sbbrowser.filetree.node.ZipTreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.TreePath;

import static com.lorbevia.sbbrowser.Gui.*;
import static org.junit.Assert.*;

/**
 * The browser outside IDEA: new FileTreeDialog() in a window, on folders and a zip made here.
 */
public class FileTreeDialogTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private File dir;
    private FileTreeDialog dialog;
    private FileTree tree;
    private JFrame frame;

    @Before
    public void setUp() throws Exception {
        dir = temp.newFolder("dir");
        new File(dir, "B").mkdir();
        Files.write(new File(dir, "B/inner.txt").toPath(), "inner".getBytes());
        new File(dir, "a.txt").createNewFile();
        new File(dir, "C.txt").createNewFile();
        // arch.zip holds an explicit folder entry d/, a file inside it and a top-level file.
        zip(new File(dir, "arch.zip"), "d/", "d/in.txt", "top.txt");
        // The dialog field is assigned inside the lambda so that the frame and the dialog are both
        // created on the event thread.
        frame = onEdt(() -> {
            JFrame frame = new JFrame();
            frame.add(dialog = new FileTreeDialog());
            frame.setSize(400, 600);
            frame.setVisible(true);
            return frame;
        });
        tree = dialog.fileTree;
    }

    /**
     * Names ending in "/" become directory entries with no data; every other entry holds its own
     * name as its content, so top.txt contains the text "top.txt".
     */
    static void zip(File file, String... entries) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(entry.endsWith("/") ? new byte[0] : entry.getBytes());
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        edt(frame::dispose);
    }

    /**
     * Expands the node on the event thread, then waits until its children have been loaded.
     */
    private void expand(BaseTreeNode node) throws Exception {
        edt(() -> tree.expandPath(new TreePath(node.getPathNode().toArray())));
        waitFor("children of " + node, () -> loaded(node));
    }

    @Test
    public void expandingFoldersLoadsThemSortedAndArchivesIntoEntries() throws Exception {
        // flat.zip has no directory entries, so the folders e and e/f exist only through the names
        // of the entries below them.
        zip(new File(dir, "flat.zip"), "e/f/g.txt", "e/h.txt");
        BaseTreeNode node = (BaseTreeNode) tree.getModel().getRoot();
        waitFor("the root", () -> loaded((BaseTreeNode) tree.getModel().getRoot()));
        // Walks down from the root using the absolute path split on "/" after dropping the leading
        // slash, so /tmp/x/dir gives tmp, x and dir; this relies on a Unix-style path.
        for (String name : dir.getAbsolutePath().substring(1).split("/")) {
            node = child(node, name);
            expand(node);
        }
        // Folders come first, then archives, then other files, and a.txt comes before C.txt even
        // though plain String order would put uppercase C first, so names are sorted ignoring
        // case.
        assertEquals(Arrays.asList("B", "arch.zip", "flat.zip", "a.txt", "C.txt"), names(node));

        BaseTreeNode archive = child(node, "arch.zip");
        expand(archive);
        assertEquals(Arrays.asList("d", "top.txt"), names(archive));
        BaseTreeNode folder = child(archive, "d");
        expand(folder);
        assertEquals(Arrays.asList("in.txt"), names(folder));
        BaseTreeNode flat = child(node, "flat.zip");
        expand(flat);
        BaseTreeNode implicit = child(flat, "e");
        expand(implicit);
        // The implied folder e holds the implied folder f ahead of the file h.txt, following the
        // same ordering as on disk.
        assertEquals(Arrays.asList("f", "h.txt"), names(implicit));
        expand(child(implicit, "f"));
        assertEquals(Arrays.asList("g.txt"), names(child(implicit, "f")));

        BaseTreeNode file = child(node, "a.txt");
        // Calls the tree's renderer directly for a file node; the label must carry the node's name
        // and exactly the node's icon.
        JLabel label = onEdt(() -> (JLabel) tree.getCellRenderer()
                .getTreeCellRendererComponent(tree, file, false, false, true, 0, false));
        assertEquals("a.txt", label.getText());
        assertSame(file.getIcon(), label.getIcon());
    }

    @Test
    public void enterSelectsTheTypedPathItsDeepestFolderOrAnArchiveEntry() throws Exception {
        // With a trailing slash the folder is selected, expanded and filled with its children.
        type(dialog, dir.getAbsolutePath() + "/B/");
        BaseTreeNode folder = waitSelected(tree, new File(dir, "B"));
        assertTrue(onEdt(() -> tree.isExpanded(tree.getSelectionPath())));
        assertEquals(Arrays.asList("inner.txt"), names(folder));

        // When the tail of the path does not exist, the deepest existing folder, B, is selected.
        type(dialog, dir.getAbsolutePath() + "/B/missing/deeper");
        waitSelected(tree, new File(dir, "B"));

        // A path that passes through an archive selects the ZipTreeNode for the entry, whose entry
        // name is relative to the archive.
        type(dialog, dir.getAbsolutePath() + "/arch.zip/d/in.txt");
        assertEquals("d/in.txt", ((ZipTreeNode) waitSelected(tree, new File(dir, "arch.zip/d/in.txt"))).getEntryName());
    }

    @Test
    public void selectingANodeShowsItsPath() throws Exception {
        type(dialog, dir.getAbsolutePath());
        BaseTreeNode file = child(waitSelected(tree, dir), "C.txt");
        // Selecting a node writes its absolute path into the text field.
        edt(() -> tree.setSelectionPath(new TreePath(file.getPathNode().toArray())));
        assertEquals(new File(dir, "C.txt").getAbsolutePath(), onEdt(dialog.textField::getText));
    }

    @Test
    public void homeSelectsTheDefaultFolder() throws Exception {
        edt(dialog.toolBar.homeAction::doClick);
        waitSelected(tree, FileSystemView.getFileSystemView().getDefaultDirectory());
    }

    @Test
    public void newFileAndFolderAreMadeInTheSelectedFolderOnlyUnderANewName() throws Exception {
        type(dialog, dir.getAbsolutePath());
        BaseTreeNode node = waitSelected(tree, dir);
        // actionChange switches the file button into new-folder mode; the click is made later
        // because it opens a modal dialog, which answer fills in with the name.
        edt(() -> dialog.toolBar.fileAction.actionChange(dialog.toolBar.fileAction.newFolderAction));
        clickLater(dialog.toolBar.fileAction);
        answer("New");
        waitFor("the new folder's node", () -> child(node, "New") != null);
        assertTrue(new File(dir, "New").isDirectory());

        // a.txt is given content so the test can tell afterwards that it was not overwritten.
        Files.write(new File(dir, "a.txt").toPath(), "kept".getBytes());
        edt(() -> dialog.toolBar.fileAction.actionChange(dialog.toolBar.fileAction.newFileAction));
        // An existing name and an empty name must create nothing, and only made.txt is created.
        // The folder is selected again before each click because the file is made in the selected
        // folder.
        for (String name : new String[] {"a.txt", "", "made.txt"}) {
            edt(() -> tree.setSelectionPath(new TreePath(node.getPathNode().toArray())));
            clickLater(dialog.toolBar.fileAction);
            answer(name);
        }
        waitFor("the new file's node", () -> child(node, "made.txt") != null);
        assertTrue(new File(dir, "made.txt").isFile());
        assertEquals("kept", new String(Files.readAllBytes(new File(dir, "a.txt").toPath())));
        // Six entries: B, a.txt, C.txt and arch.zip from setUp, plus New and made.txt.
        assertEquals(6, dir.list().length);
    }

    @Test
    public void removeDeletesTheFolderWithItsContentsAndDropsTheNode() throws Exception {
        new File(dir, "kept").mkdir();
        new File(dir, "kept/kept.txt").createNewFile();
        // B holds a symbolic link to kept; removing B must not delete what the link points to.
        Files.createSymbolicLink(new File(dir, "B/link").toPath(), new File(dir, "kept").toPath());
        type(dialog, new File(dir, "B").getAbsolutePath());
        BaseTreeNode folder = waitSelected(tree, new File(dir, "B"));
        edt(() -> dialog.toolBar.fileAction.actionChange(dialog.toolBar.fileAction.removeAction));
        clickLater(dialog.toolBar.fileAction);
        // Passing null presses OK without typing anything, confirming the removal.
        answer(null);
        // The folder is checked as gone right after the dialog closes, while the node's removal
        // from the tree is waited for.
        assertFalse(new File(dir, "B").exists());
        assertTrue(new File(dir, "kept/kept.txt").exists());
        BaseTreeNode parent = (BaseTreeNode) folder.getParent();
        waitFor("the node to go", () -> child(parent, "B") == null);
    }

    @Test
    public void refreshOnAFileReloadsItsFolder() throws Exception {
        type(dialog, new File(dir, "a.txt").getAbsolutePath());
        // Refresh with a file selected reloads the file's parent folder, which then shows a file
        // added afterwards.
        BaseTreeNode parent = (BaseTreeNode) waitSelected(tree, new File(dir, "a.txt")).getParent();
        new File(dir, "added.txt").createNewFile();
        edt(dialog.toolBar.refreshAction::doClick);
        waitFor("the added file's node", () -> child(parent, "added.txt") != null);
    }

    @Test
    public void doubleClickOnAFilePrintsItsUrl() throws Exception {
        type(dialog, new File(dir, "a.txt").getAbsolutePath());
        BaseTreeNode file = waitSelected(tree, new File(dir, "a.txt"));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is replaced to capture what the double-click prints, and the finally block
        // restores it even if the click fails.
        System.setOut(new PrintStream(printed, true));
        try {
            doubleClick(tree, file);
        } finally {
            System.setOut(out);
        }
        assertEquals("file://" + new File(dir, "a.txt").getAbsolutePath(), printed.toString().trim());
    }
}
