/*
 * IntelliJ variant of the file dialog: it swaps in IDE icons for tree nodes and toolbar actions,
 * inserts project, module-list and content-list controls into the toolbar, and opens
 * double-clicked files in the project's editor. Once the project finishes initializing, the
 * project button is clicked automatically, so the tree moves to the project base directory.
 */
package com.lorbevia.sbbrowser.filedialog;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.lorbevia.sbbrowser.action.ContentListButton;
import com.lorbevia.sbbrowser.action.ModuleListButton;
import com.lorbevia.sbbrowser.action.ProjectAction;
import com.lorbevia.sbbrowser.filetree.icon.IcoIdea;
import com.lorbevia.sbbrowser.filetree.node.FileTreeNode;

import javax.swing.JButton;

public class IdeaFileTreeDialog extends FileTreeDialog {
    private static FileTypeManager typeManager = FileTypeManager.getInstance();

    private Project project;
    private JButton projectAction;

    public IdeaFileTreeDialog(Project project) {
        super(new IcoIdea(project));
        this.project = project;

        toolBar.setIcon(toolBar.homeAction,IconLoader.getIcon("/nodes/homeFolder.png"));
        toolBar.fileAction.newFileAction.setIcon(IconLoader.getIcon("/actions/new.png"));
        toolBar.fileAction.newFolderAction.setIcon(IconLoader.getIcon("/actions/newFolder.png"));
        toolBar.fileAction.removeAction.setIcon(IconLoader.getIcon("/actions/delete.png"));
        toolBar.fileAction.reloadActions();
        toolBar.setIcon(toolBar.refreshAction,IconLoader.getIcon("/actions/sync.png"));
        // The returned project button is kept so the module list can be placed after it and the
        // startup callback can click it.
        projectAction = toolBar.add(new ProjectAction(fileTree,project),toolBar.homeAction,null);
        toolBar.add(new ModuleListButton(fileTree,project),projectAction,null);
        toolBar.add(new ContentListButton(fileTree,project));

        StartupManager.getInstance(project).runWhenProjectIsInitialized(new Runnable() {
            public void run() {
                projectAction.doClick();
            }
        });
    }

    @Override
    public void openFile(FileTreeNode fileNode) {
        // The node's URL is resolved through the virtual file system; a URL it cannot find leaves
        // the double-click with no effect.
        VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(fileNode.getUrl());
        if (file != null) {
            // A null result or the unknown file type returns before the editor is asked, so files
            // without a usable type are not opened.
            FileType fileType = typeManager.getKnownFileTypeOrAssociate(file);

            if (fileType == null ||
                    IcoIdea.UNKNOWN.equals(fileType)) {
                return;
            }
            FileEditorManager.getInstance(project).openFile(file, true);
        }
    }
}
