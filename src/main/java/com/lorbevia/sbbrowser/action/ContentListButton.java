/*
 * Drop-down holding seven ContentAction instances in menu order. CONTENT comes first, so it is the
 * default action until another is picked. Having more than one action makes ListButton show the
 * arrow and fill the popup.
 */
package com.lorbevia.sbbrowser.action;

import com.intellij.openapi.project.Project;
import com.lorbevia.sbbrowser.filetree.FileTree;

/**
 * Content List Button
 */
public class ContentListButton extends ListButton {

    public ContentListButton(FileTree fileTree, Project project) {
        super(new ToolAction[] {
                new ContentAction(fileTree, project, ContentAction.CONTENT),
                new ContentAction(fileTree, project, ContentAction.DEPEND),
                new ContentAction(fileTree, project, ContentAction.REMOVE),
                new ContentAction(fileTree, project, ContentAction.NO_SOURCE),
                new ContentAction(fileTree, project, ContentAction.SOURCE),
                new ContentAction(fileTree, project, ContentAction.TEST_SOURCE),
                new ContentAction(fileTree, project, ContentAction.EXCLUDE),
        });
    }
}
