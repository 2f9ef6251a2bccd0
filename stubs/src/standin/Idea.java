/*
 * Stand-in for IntelliJ IDEA, the host that loads this plugin (IDEA itself is not rebuilt): it opens
 * one project folder, with a module for each *.iml file under it, creates the project components
 * that META-INF/plugin.xml registers, as IDEA does, and shows the registered tool windows on the
 * left of an editor area. Closing the window closes the project.
 *
 * Start: java --patch-module jdk.unsupported=target/patch -cp CLASSPATH standin.Idea FOLDER
 */
package standin;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import org.apache.log4j.Level;
import org.w3c.dom.NodeList;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stands in for IDEA's startup of an application and a project; unlike IDEA it reads nothing from
 * the module files, so modules get no source folders or libraries beyond their one content root.
 */
public class Idea extends ApplicationManager {

    /**
     * Sets up the application once: a plain logger, the application's components and the icons.
     */
    public static synchronized void startApplication() {
        if (ourApplication != null) {
            return;
        }
        Logger.setFactory(new Logger.Factory() {
            public Logger getLoggerInstance(String category) {
                return new PlainLogger(category);
            }
        });
        ourApplication = StandIn.make(StandInApplication.class);
        IconLoader.activate();
    }

    /**
     * Opens the folder as a project: one module for each *.iml file under it, whose content root
     * is the file's folder.
     */
    public static StandInProject openProject(File folder) {
        startApplication();
        VirtualFile baseDir = VirtualFileManager.getInstance().findFileByUrl("file://" + folder.getAbsolutePath());
        StandInProject project = StandIn.make(StandInProject.class, baseDir);
        for (File moduleFile : moduleFiles(folder, new ArrayList<File>())) {
            ModifiableRootModel model = ModuleRootManager.getInstance(
                    ModuleManager.getInstance(project).newModule(moduleFile.getPath())).getModifiableModel();
            model.addContentEntry(VirtualFileManager.getInstance().findFileByUrl(
                    "file://" + moduleFile.getAbsoluteFile().getParent()));
            model.commit();
        }
        return project;
    }

    private static List<File> moduleFiles(File folder, List<File> found) {
        File[] files = folder.listFiles();
        for (File file : files != null ? files : new File[0]) {
            if (file.isDirectory()) {
                moduleFiles(file, found);
            } else if (file.getName().endsWith(".iml")) {
                found.add(file);
            }
        }
        return found;
    }

    /**
     * Creates each project component that a plugin descriptor registers, then calls initComponent
     * and projectOpened on the event thread.
     */
    public static List<ProjectComponent> loadPlugins(final Project project) throws Exception {
        final List<ProjectComponent> components = new ArrayList<ProjectComponent>();
        Enumeration<URL> descriptors = Idea.class.getClassLoader().getResources("META-INF/plugin.xml");
        while (descriptors.hasMoreElements()) {
            NodeList classes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(descriptors.nextElement().toString())
                    .getElementsByTagName("project-components").item(0).getChildNodes();
            for (int i = 0; i < classes.getLength(); i++) {
                NodeList names = classes.item(i).getChildNodes();
                for (int j = 0; j < names.getLength(); j++) {
                    if (names.item(j).getNodeName().equals("implementation-class")) {
                        // Only the first project-components element of each descriptor is read,
                        // and a component needs a constructor taking just a Project; IDEA's
                        // container also supplies other constructor arguments.
                        Constructor<?> constructor = Class.forName(names.item(j).getTextContent().trim())
                                .getDeclaredConstructor(Project.class);
                        constructor.setAccessible(true);
                        components.add((ProjectComponent) constructor.newInstance(project));
                    }
                }
            }
        }
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Each component gets initComponent and then projectOpened before the next is
                // initialized, whereas IDEA initializes every component before opening any.
                for (ProjectComponent component : components) {
                    component.initComponent();
                    component.projectOpened();
                }
            }
        });
        return components;
    }

    /**
     * Shows the project's window, then marks the project initialized. Call on the event thread.
     */
    public static JFrame showProject(final StandInProject project, final List<ProjectComponent> components) {
        ToolWindowManager toolWindows = ToolWindowManager.getInstance(project);
        JTabbedPane left = new JTabbedPane(JTabbedPane.LEFT);
        // All tool windows become tabs on the left whatever anchor they were registered with,
        // unlike IDEA, which places them by anchor.
        for (String id : toolWindows.getToolWindowIds()) {
            ToolWindow toolWindow = toolWindows.getToolWindow(id);
            left.addTab(id, toolWindow.getIcon(), toolWindow.getComponent());
        }
        final JFrame frame = new JFrame(project.getBaseDir().getPath());
        frame.getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left,
                ((Editors) FileEditorManager.getInstance(project)).getArea()), BorderLayout.CENTER);
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                closeProject(components);
            }
        });
        frame.setSize(1000, 700);
        frame.setVisible(true);
        project.initialized();
        return frame;
    }

    public static void closeProject(List<ProjectComponent> components) {
        for (ProjectComponent component : components) {
            component.projectClosed();
            component.disposeComponent();
        }
    }

    public static void main(String[] args) throws Exception {
        final StandInProject project = openProject(new File(args.length > 0 ? args[0] : "."));
        final List<ProjectComponent> components = loadPlugins(project);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                showProject(project, components);
            }
        });
    }

    /**
     * Writes warnings and errors to the standard error.
     */
    static class PlainLogger extends Logger {
        private final String category;

        PlainLogger(String category) {
            this.category = category;
        }

        /**
         * Debug and info output is always dropped, setLevel changes nothing, and warn does not
         * print its throwable, whereas IDEA's logger records them.
         */
        public boolean isDebugEnabled() {
            return false;
        }

        public void debug(String message) {
        }

        public void debug(Throwable t) {
        }

        public void debug(String message, Throwable t) {
        }

        public void info(String message) {
        }

        public void info(String message, Throwable t) {
        }

        public void warn(String message, Throwable t) {
            System.err.println("WARN " + category + ": " + message);
        }

        public void error(String message, Throwable t, String... details) {
            System.err.println("ERROR " + category + ": " + message);
            if (t != null) {
                t.printStackTrace();
            }
        }

        public void setLevel(Level level) {
        }
    }
}
