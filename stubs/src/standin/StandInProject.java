/*
 * Stand-in for an IDEA project: its components, services, message bus, user data and base folder.
 */
package standin;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.MessageBusFactory;
import org.picocontainer.PicoContainer;
import org.picocontainer.defaults.DefaultPicoContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class StandInProject extends UserDataHolderBase implements Project {
    private final VirtualFile baseDir;
    private final Map<Class<?>, Object> components = new HashMap<Class<?>, Object>();
    private final DefaultPicoContainer picoContainer = new DefaultPicoContainer();
    private final MessageBus messageBus = MessageBusFactory.newMessageBus(this);
    private volatile boolean initialized;

    public StandInProject(VirtualFile baseDir) {
        this.baseDir = baseDir;
        components.put(ToolWindowManager.class, StandIn.make(ToolWindows.class));
        components.put(FileEditorManager.class, StandIn.make(Editors.class));
        components.put(ModuleManager.class, StandIn.make(Modules.class, this));
        components.put(ProjectRootManager.class, StandIn.make(FileIndex.class, this));
        // Only the startup manager is in the pico container; IDEA's holds the project's components
        // and services too.
        picoContainer.registerComponentInstance(StartupManager.class.getName(), StandIn.make(Startup.class, this));
    }

    public <T> T getComponent(Class<T> type) {
        return type.cast(components.get(type));
    }

    public PicoContainer getPicoContainer() {
        return picoContainer;
    }

    public MessageBus getMessageBus() {
        return messageBus;
    }

    public VirtualFile getBaseDir() {
        return baseDir;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Marks the project initialized and runs what waited for it.
     */
    public void initialized() {
        initialized = true;
        ((Startup) StartupManager.getInstance(this)).runQueued();
    }

    /**
     * Stand-in for IDEA's startup manager: activities wait until the project is initialized.
     */
    public abstract static class Startup extends StartupManager {
        private final Project project;
        private final List<Runnable> queued = new ArrayList<Runnable>();

        public Startup(Project project) {
            this.project = project;
        }

        public synchronized void runWhenProjectIsInitialized(Runnable action) {
            if (project.isInitialized()) {
                action.run();
            } else {
                queued.add(action);
            }
        }

        synchronized void runQueued() {
            for (Runnable action : queued) {
                action.run();
            }
            queued.clear();
        }
    }
}
