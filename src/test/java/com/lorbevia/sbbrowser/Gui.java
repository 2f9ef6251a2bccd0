/*
 * Test helpers that run Swing reads and actions on the event dispatch thread and poll for states
 * that the tree reaches on its own threads. Queries such as selected, child and names read the
 * tree model on the event thread through onEdt, so they see it as the tree itself does. waitFor
 * repeats such a query until it holds or time runs out, and waitSelected combines it with loaded,
 * so a test can type a path and then block until that node is selected and filled. The find
 * methods walk the showing windows' component trees, which lets tests reach buttons, popups and
 * modal dialogs without holding references to them.
 */
package com.lorbevia.sbbrowser;

import com.lorbevia.sbbrowser.filedialog.FileTreeDialog;
import com.lorbevia.sbbrowser.filetree.FileTree;
import com.lorbevia.sbbrowser.filetree.node.BaseTreeNode;
import com.lorbevia.sbbrowser.filetree.node.WaitTreeNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import static org.junit.Assert.fail;

/**
 * Drives the tree as a user would, on the event thread, and waits for the tree's threads.
 */
public final class Gui {

    /**
     * Runs the call directly when already on the event thread, because invokeAndWait throws an
     * Error if called from there; otherwise it blocks until the call has run on that thread and
     * returns its result.
     */
    public static <T> T onEdt(final Callable<T> call) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) {
            return call.call();
        }
        // The lambda cannot assign a local variable, so the result travels back to the calling
        // thread in this reference.
        final AtomicReference<T> result = new AtomicReference<T>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                // Checked exceptions must be wrapped to leave the Runnable; invokeAndWait then
                // rethrows them to the caller inside an InvocationTargetException.
                throw new RuntimeException(e);
            }
        });
        return result.get();
    }

    /**
     * Unlike onEdt, this does not check the current thread, so it must not be called from the
     * event thread.
     */
    public static void edt(Runnable run) throws Exception {
        SwingUtilities.invokeAndWait(run);
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 20 seconds, evaluating the condition on the event thread
        // each time; a condition that becomes true after one second returns after about 50 polls.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            if (onEdt(condition)) {
                return;
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Both reads of the selection path happen inside one event-thread call, so the selection
     * cannot change between the null check and the cast.
     */
    public static BaseTreeNode selected(FileTree tree) throws Exception {
        return onEdt(() -> tree.getSelectionPath() == null ? null
                : (BaseTreeNode) tree.getSelectionPath().getLastPathComponent());
    }

    /**
     * Because && binds tighter than ||, a file counts as loaded at once, while a folder counts
     * only when isFinalInitChilds is true and its children are not a single WaitTreeNode
     * placeholder.
     */
    public static boolean loaded(BaseTreeNode node) {
        return !node.isDirectory() || node.isFinalInitChilds()
                && !(node.getChildCount() == 1 && node.getChildAt(0) instanceof WaitTreeNode);
    }

    /**
     * Waits until the selected node has the path and, for a folder, its children.
     */
    public static BaseTreeNode waitSelected(FileTree tree, File file) throws Exception {
        String path = file.getAbsolutePath();
        waitFor("selection of " + path, () -> {
            BaseTreeNode node = selected(tree);
            // The path is compared ignoring case, and the node must also be loaded, so a folder
            // that is selected but still filling keeps the wait going.
            return node != null && path.equalsIgnoreCase(node.path) && loaded(node);
        });
        // The selection is read again after the wait, so the node returned is whatever is selected
        // at that moment.
        return selected(tree);
    }

    /**
     * Types the path in the text field and presses Enter.
     */
    public static void type(FileTreeDialog dialog, String path) throws Exception {
        edt(() -> {
            // Clearing the selection first means a following waitSelected cannot be satisfied by a
            // selection left over from an earlier step.
            dialog.fileTree.clearSelection();
            dialog.textField.setText(path);
            // postActionEvent fires the field's action listeners, just as pressing Enter would.
            dialog.textField.postActionEvent();
        });
    }

    public static BaseTreeNode child(BaseTreeNode node, String name) throws Exception {
        return onEdt(() -> {
            // Returns the first child whose display text equals the name, or null if there is
            // none.
            for (BaseTreeNode child : node.childs) {
                if (child.toString().equals(name)) {
                    return child;
                }
            }
            return null;
        });
    }

    public static List<String> names(BaseTreeNode node) throws Exception {
        return onEdt(() -> {
            List<String> names = new ArrayList<String>();
            for (BaseTreeNode child : node.childs) {
                names.add(child.toString());
            }
            return names;
        });
    }

    public static void doubleClick(FileTree tree, BaseTreeNode node) throws Exception {
        edt(() -> {
            Rectangle bounds = tree.getPathBounds(new TreePath(node.getPathNode().toArray()));
            // A single MOUSE_CLICKED event with a click count of 2 and no modifiers, placed 2 px
            // inside the row's bounds. The row must be laid out, so its parents have to be
            // expanded.
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    bounds.x + 2, bounds.y + 2, 2, false));
        });
    }

    /**
     * Clicks later, for a click that opens a modal dialog.
     */
    public static void clickLater(AbstractButton button) {
        // invokeLater keeps the test thread free while the modal dialog runs its own event loop;
        // answer then fills in the dialog and closes it.
        SwingUtilities.invokeLater(button::doClick);
    }

    /**
     * Answers the open option dialog: types the text, if any, and presses OK.
     */
    public static void answer(String text) throws Exception {
        // Waits for any showing dialog, then acts on the first one found.
        waitFor("a dialog", () -> !find(JDialog.class).isEmpty());
        edt(() -> {
            JDialog dialog = find(JDialog.class).get(0);
            if (text != null) {
                find(dialog, JTextField.class).get(0).setText(text);
            }
            // Clicks every button in the dialog labelled OK.
            for (AbstractButton button : find(dialog, AbstractButton.class)) {
                if ("OK".equals(button.getText())) {
                    button.doClick();
                }
            }
        });
        // The dialog closing is the signal that the action has been confirmed.
        waitFor("the dialog to close", () -> find(JDialog.class).isEmpty());
    }

    /**
     * The showing components of the type in all windows.
     */
    public static <T> List<T> find(Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Window window : Window.getWindows()) {
            if (window.isShowing()) {
                found.addAll(find(window, type));
            }
        }
        return found;
    }

    public static <T> List<T> find(Component component, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // A component that is not showing is skipped, but its children are still visited. Results
        // come in depth-first order.
        if (type.isInstance(component) && component.isShowing()) {
            found.add(type.cast(component));
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }
}
