/*
 * Drop-down of the project's modules that keeps itself current. It subscribes to module events on
 * the project's message bus and rebuilds one ModuleAction per module after an add, a removal or a
 * rename. Each rebuild clears CURRENT_MODULE, then sets it to the first module, which matches the
 * button's default action, the first in the array.
 */
package com.lorbevia.sbbrowser.action;

import com.intellij.ProjectTopics;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.ModuleListener;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.MessageBusConnection;
import com.lorbevia.sbbrowser.filetree.FileTree;
import com.lorbevia.sbbrowser.filetree.icon.IcoIdea;

import java.util.List;

import javax.swing.Icon;

/**
 * Module List button
 */
public class ModuleListButton extends ListButton implements ModuleListener {

    private final static Logger log = Logger.getInstance(ModuleListButton.class.getName());

    private Project project;
    private FileTree fileTree;

    public ModuleListButton(FileTree fileTree, Project project) {
        super();

        this.project = project;
        this.fileTree = fileTree;

        // The connection is tied to the project as its parent disposable, so it is released with
        // the project.
        MessageBusConnection connection = project.getMessageBus().connect(project);
        connection.subscribe(ProjectTopics.MODULES, this);

        buildModuleAction();
    }

    public void moduleAdded(Project project, Module module) {
        // Events for other projects are ignored.
        if (this.project.equals(project)) {
            buildModuleAction();
        }
    }

    /**
     * Nothing is done before removal, because the list is rebuilt in moduleRemoved.
     */
    public void beforeModuleRemoved(Project project, Module module) {
    }

    public void moduleRemoved(Project project, Module module) {
        if (this.project.equals(project)) {
            buildModuleAction();
        }
    }

    public void modulesRenamed(Project project, List<Module> modules) {
        if (this.project.equals(project)) {
            buildModuleAction();
        }
    }

    /**
     * Browse project modules
     */
    private void buildModuleAction() {
        // Clearing first means that, with no modules, the button keeps no actions and
        // CURRENT_MODULE stays null.
        setActions(null);
        project.putUserData(ModuleAction.CURRENT_MODULE, null);
        Module[] modules = ModuleManager.getInstance(project).getModules();
        if ((modules == null) || (modules.length == 0)) {
            return;
        }
        ToolAction[] actions = new ToolAction[modules.length];
        for (int i = 0; i < modules.length; i++) {
            Icon icon = IcoIdea.getModuleIcon(modules[i]);
            actions[i] = new ModuleAction(fileTree, modules[i].getName(), icon, project);
        }
        // Only the module is stored here; the tree does not move until a module entry is chosen.
        project.putUserData(ModuleAction.CURRENT_MODULE, modules[0]);
        setActions(actions);
    }
}
