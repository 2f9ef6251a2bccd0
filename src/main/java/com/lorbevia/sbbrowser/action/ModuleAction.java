/*
 * One menu entry per module, named after it. Choosing it looks up the module by this action's
 * name, stores it in project user data under CURRENT_MODULE (where ContentAction reads it) and
 * moves the file tree to the folder that holds the module file.
 */
package com.lorbevia.sbbrowser.action;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.lorbevia.sbbrowser.filetree.FileTree;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Icon;

/**
 * Module Action
 */
public class ModuleAction extends ToolAction {

    /**
     * Key shared by ModuleAction, ModuleListButton and ContentAction for the selected module.
     */
    public static Key<Module> CURRENT_MODULE = new Key<Module>("Current Module");

    private Project project;

    public ModuleAction(FileTree fileTree, String name, Icon icon, Project project) {
        super(fileTree, name, icon);
        this.project = project;
    }

    public void actionPerformed(ActionEvent e) {
        if (project.isInitialized()) {
            Module module = getModule();
            // If no module has this name, null is stored and ContentAction then does nothing.
            project.putUserData(CURRENT_MODULE, module);
            if (module != null) {
                // Example: a module file /w/app/app.iml selects /w/app in the tree.
                fileTree.select(new File(module.getModuleFilePath()).getParent());
            }
        }
    }

    public Module getModule() {
        return ModuleManager.getInstance(project).findModuleByName(getName());
    }
}
