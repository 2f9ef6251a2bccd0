/*
 * Stand-in for IDEA's file editor manager: each opened file shows its text in a tab of the editor
 * area.
 */
package standin;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public abstract class Editors extends FileEditorManager {
    private final JTabbedPane area = new JTabbedPane();
    private final List<VirtualFile> openFiles = new ArrayList<VirtualFile>();

    public FileEditor[] openFile(VirtualFile file, boolean focusEditor) {
        if (!openFiles.contains(file)) {
            String text;
            try {
                text = new String(file.contentsToByteArray(), "UTF-8");
            } catch (IOException e) {
                text = e.toString();
            }
            openFiles.add(file);
            area.addTab(file.getName(), new JScrollPane(new JTextArea(text)));
        }
        area.setSelectedIndex(openFiles.indexOf(file));
        // Returns no editors in this stub, unlike IDEA, which returns the editors it opened for
        // the file.
        return new FileEditor[0];
    }

    public VirtualFile[] getOpenFiles() {
        return openFiles.toArray(new VirtualFile[openFiles.size()]);
    }

    /**
     * The editor area that the window shows.
     */
    public JComponent getArea() {
        return area;
    }
}
