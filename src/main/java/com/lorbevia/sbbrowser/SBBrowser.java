/*
 * Registers a left-docked tool window when the project opens and fills it with one content tab
 * holding an IdeaFileTreeDialog for this project. It unregisters the window by the same id when
 * the project closes, so projectOpened and projectClosed must agree on TOOLWINDOW_ID.
 */
package com.lorbevia.sbbrowser;

import com.intellij.openapi.components.AbstractProjectComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.lorbevia.sbbrowser.filedialog.IdeaFileTreeDialog;

/**
 * SBBrowser project component, registers the browser tool window
 */
public class SBBrowser extends AbstractProjectComponent {

    /**
     * This id is used to register and to unregister the window, so both calls must see the same
     * value.
     */
    private String TOOLWINDOW_ID = "SBBrowser";
    private String ICON = "plugin.png";

    protected SBBrowser(Project project) {
        super(project);
    }

    /**
     * Called when project is opened.
     */
    public void projectOpened() {
        ToolWindow toolWindow = ToolWindowManager.getInstance(myProject).registerToolWindow(TOOLWINDOW_ID,
                false, ToolWindowAnchor.LEFT);
        toolWindow.setIcon(IconLoader.getIcon(ICON));

        ContentManager contentManager = toolWindow.getContentManager();
        // The tab gets no display name (null), so the window shows the dialog on its own.
        Content content = contentManager.getFactory().createContent(new IdeaFileTreeDialog(myProject), null,
                false);
        contentManager.addContent(content);
    }

    /**
     * Called when project is being closed.
     */
    public void projectClosed() {
        ToolWindowManager.getInstance(myProject).unregisterToolWindow(TOOLWINDOW_ID);
    }
}
