/*
 * Toolbar action that moves the file tree selection to the project's base directory by handing its
 * path to FileTree.select.
 */
package com.lorbevia.sbbrowser.action;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.IconLoader;
import com.lorbevia.sbbrowser.filetree.FileTree;

import java.awt.event.ActionEvent;

public class ProjectAction extends ToolAction {

    public static final String NAME = "Project";
    private Project project;

    public ProjectAction(FileTree fileTree, Project pProject) {
        super(fileTree, NAME);
        setIcon(IconLoader.getIcon("/nodes/ideaProject.png"));
        project = pProject;
    }

    public void actionPerformed(ActionEvent ae) {
        // A click before the project is initialized is ignored, so nothing is selected.
        if (project.isInitialized())
            fileTree.select(project.getBaseDir().getPath());
    }
}
