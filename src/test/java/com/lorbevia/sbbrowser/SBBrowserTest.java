/*
 * Integration tests that build a project folder in a temporary directory, with a module file,
 * source folders, plain files and a zip archive. They open it through the Idea helpers so that the
 * plugin's components create the SBBrowser tool window, then drive the browser's FileTreeDialog
 * found inside it. Each test starts once setUp has the base folder selected and loaded, acts
 * through the toolbar buttons and their popups using the Gui helpers, and checks the results
 * through ModuleManager, FileEditorManager, project user data and ContentAction.getTypeContent.
 */
package com.lorbevia.sbbrowser;

import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;
import com.lorbevia.sbbrowser.action.ArrowButton;
import com.lorbevia.sbbrowser.action.ContentAction;
import com.lorbevia.sbbrowser.action.ContentListButton;
import com.lorbevia.sbbrowser.action.ListButton;
import com.lorbevia.sbbrowser.action.MenuItem;
import com.lorbevia.sbbrowser.action.ModuleAction;
import com.lorbevia.sbbrowser.action.ModuleListButton;
import com.lorbevia.sbbrowser.action.ProjectAction;
import com.lorbevia.sbbrowser.filedialog.IdeaFileTreeDialog;
import com.lorbevia.sbbrowser.filetree.FileTree;
import com.lorbevia.sbbrowser.filetree.icon.IcoIdea;
import com.lorbevia.sbbrowser.filetree.node.BaseTreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.MenuSelectionManager;

import standin.Editors;
import standin.Idea;
import standin.StandInProject;

import static com.lorbevia.sbbrowser.Gui.*;
import static com.lorbevia.sbbrowser.action.ContentAction.*;
import static org.junit.Assert.*;

/**
 * SBBrowser as IDEA joins it: created from plugin.xml on the stand-in's project, on folders, an
 * archive and module files made here.
 */
public class SBBrowserTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private File base;
    private StandInProject project;
    private JFrame frame;
    private IdeaFileTreeDialog dialog;
    private FileTree tree;

    @Before
    public void setUp() throws Exception {
        base = temp.newFolder("project");
        // mkdirs also creates the parent folders app and other.
        for (String folder : new String[] {"app/src", "other/src", "libs"}) {
            new File(base, folder).mkdirs();
        }
        // app.iml is the only module file at the start; the module list tests expect app to be the
        // first and current module.
        Files.write(new File(base, "app/app.iml").toPath(), "<module/>".getBytes());
        Files.write(new File(base, "app/Hello.txt").toPath(), "hello".getBytes());
        // An empty file whose extension the double-click test expects not to be opened.
        new File(base, "app/data.bin").createNewFile();
        // The archive holds an explicit directory entry d/ and a text entry d/in.txt containing
        // "in"; the directory entry gets no data.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(new File(base, "arch.zip").toPath()))) {
            zip.putNextEntry(new ZipEntry("d/"));
            zip.putNextEntry(new ZipEntry("d/in.txt"));
            zip.write("in".getBytes());
        }
        project = Idea.openProject(base);
        List<ProjectComponent> components = Idea.loadPlugins(project);
        // Plugin components are loaded before the frame is shown, and the frame is built on the
        // event thread.
        frame = onEdt(() -> Idea.showProject(project, components));
        // The dialog is found inside the tool window's component rather than created by the test.
        dialog = find(toolWindow().getComponent(), IdeaFileTreeDialog.class).get(0);
        tree = dialog.fileTree;
        // Each test begins from the base folder selected with its children loaded.
        waitSelected(tree, base);
    }

    @After
    public void tearDown() throws Exception {
        edt(frame::dispose);
    }

    private ToolWindow toolWindow() {
        // Returns null once the project has closed, which the first test waits for.
        return ToolWindowManager.getInstance(project).getToolWindow("SBBrowser");
    }

    /**
     * Types the absolute path into the dialog, then blocks until that node is selected and, for a
     * folder, filled.
     */
    private BaseTreeNode go(String path) throws Exception {
        type(dialog, new File(base, path).getAbsolutePath());
        return waitSelected(tree, new File(base, path));
    }

    private static int typeOf(String url, StandInProject project) {
        return ContentAction.getTypeContent(VirtualFileManager.getInstance().findFileByUrl(url), project);
    }

    private int typeOf(String path) {
        return typeOf("file://" + new File(base, path).getAbsolutePath(), project);
    }

    /**
     * Opens the list's popup, hands its items to the choice and closes it again.
     */
    private static <T> T popup(ListButton button, Function<Map<String, MenuItem>, T> choice) throws Exception {
        return onEdt(() -> {
            // Clicking the list's ArrowButton shows its popup. Each showing MenuItem is then keyed
            // by the text of its first child, a JLabel, and the LinkedHashMap keeps the popup's
            // order.
            find(button, ArrowButton.class).get(0).doClick();
            Map<String, MenuItem> items = new LinkedHashMap<String, MenuItem>();
            for (MenuItem item : find(MenuItem.class)) {
                items.put(((JLabel) item.getComponent(0)).getText(), item);
            }
            T chosen = choice.apply(items);
            // Closes the popup so that its items are no longer showing when the next popup is
            // searched.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            return chosen;
        });
    }

    private static void choose(ListButton button, String name) throws Exception {
        popup(button, items -> {
            items.get(name).doClick();
            return null;
        });
    }

    @Test
    public void toolWindowOnTheLeftHoldsTheBrowserUntilTheProjectCloses() throws Exception {
        assertEquals(ToolWindowAnchor.LEFT, toolWindow().getAnchor());
        // assertSame holds only because IconLoader returns the same icon object when asked again
        // for the same path.
        assertSame(IconLoader.getIcon("/com/lorbevia/sbbrowser/plugin.png"), toolWindow().getIcon());
        List<String> buttons = new ArrayList<String>();
        for (Component button : dialog.toolBar.getComponents()) {
            buttons.add(((JButton) button).getToolTipText());
        }
        // Tooltips in toolbar order; "app" is the module button, showing the current module.
        assertEquals(Arrays.asList("Home", "Project", "app", "New File", "Refresh", "Content"), buttons);
        // Disposing the frame closes the project, after which the tool window lookup returns null.
        edt(frame::dispose);
        waitFor("the project to close", () -> toolWindow() == null);
    }

    @Test
    public void projectButtonSelectsTheBaseFolder() throws Exception {
        go("app");
        // Finds the toolbar's Project button by its tooltip; the test then expects the base folder
        // to be selected again.
        for (JButton button : find(dialog.toolBar, JButton.class)) {
            if (ProjectAction.NAME.equals(button.getToolTipText())) {
                edt(button::doClick);
            }
        }
        waitSelected(tree, base);
    }

    @Test
    public void doubleClickOpensKnownFilesAndArchiveEntriesOnly() throws Exception {
        // Each path is typed, then its node is double-clicked; arch.zip/d/in.txt is an entry
        // inside the archive.
        for (String path : new String[] {"app/Hello.txt", "app/data.bin", "arch.zip/d/in.txt"}) {
            doubleClick(tree, go(path));
        }
        VirtualFile[] open = ((Editors) FileEditorManager.getInstance(project)).getOpenFiles();
        // Only Hello.txt and the archive entry open; data.bin does not. The open files keep the
        // order they were opened in.
        assertEquals(2, open.length);
        assertEquals(new File(base, "app/Hello.txt").getAbsolutePath(), open[0].getPath());
        assertEquals("in", new String(open[1].contentsToByteArray()));
    }

    @Test
    public void moduleListChoosesTheCurrentModuleAndFollowsModuleChanges() throws Exception {
        ModuleListButton button = find(dialog.toolBar, ModuleListButton.class).get(0);
        assertEquals("app", button.getToolTipText());
        // The module file is written before newModule is called, so the module file exists on
        // disk.
        Files.write(new File(base, "other/other.iml").toPath(), "<module/>".getBytes());
        ModuleManager modules = ModuleManager.getInstance(project);
        Module other = onEdt(() -> modules.newModule(new File(base, "other/other.iml").getPath()));
        // The popup lists the modules in order: app, then other.
        assertEquals(Arrays.asList("app", "other"), popup(button, items -> new ArrayList<String>(items.keySet())));

        choose(button, "other");
        // Choosing a module stores it as the project's CURRENT_MODULE and selects that module's
        // folder in the tree.
        assertSame(other, project.getUserData(ModuleAction.CURRENT_MODULE));
        waitSelected(tree, new File(base, "other"));
        // No libs.iml file is written on disk, yet choosing the libs module still selects the libs
        // folder.
        onEdt(() -> modules.newModule(new File(base, "libs/libs.iml").getPath()));
        choose(button, "libs");
        waitSelected(tree, new File(base, "libs"));

        edt(() -> modules.disposeModule(other));
        // libs was the last module chosen, yet once other is removed the button shows app again.
        assertEquals("app", button.getToolTipText());
    }

    /**
     * Selects the path and chooses the content action, which reloads the parent folder.
     */
    private BaseTreeNode apply(String path, String action) throws Exception {
        // The content action reloads the parent folder of the selection, so the test waits on the
        // parent rather than on the selected node.
        BaseTreeNode parent = (BaseTreeNode) go(path).getParent();
        choose(find(dialog.toolBar, ContentListButton.class).get(0), action);
        waitFor("the reload of " + parent, () -> loaded(parent));
        return parent;
    }

    @Test
    public void contentActionsChangeFolderRolesAndIcons() throws Exception {
        // app/src starts as a plain folder, then goes through Source, Test Source, Exclude and
        // back to No Source, each change checked through getTypeContent.
        assertEquals(NO_SOURCE, typeOf("app/src"));
        BaseTreeNode app = apply("app/src", "Source");
        assertEquals(ROOT_SOURCE, typeOf("app/src"));
        // After the reload, the src node in app carries the source-folder icon.
        assertSame(IcoIdea.getSourceIcon(), child(app, "src").getIcon());
        apply("app/src", "Test Source");
        assertEquals(ROOT_TEST_SOURCE, typeOf("app/src"));
        apply("app/src", "Exclude");
        assertEquals(EXCLUDE, typeOf("app/src"));
        apply("app/src", "No Source");
        assertEquals(NO_SOURCE, typeOf("app/src"));

        // Content on other makes other a module root, and its src folder becomes a source root
        // along with it.
        apply("other", "Content");
        assertEquals(ROOT_MODULE, typeOf("other"));
        assertEquals(ROOT_SOURCE, typeOf("other/src"));
        apply("other", "Remove");
        assertEquals(UNKNOWN, typeOf("other"));

        // Dependence on a local folder makes it a library root, and Remove clears that role.
        apply("libs", "Dependence");
        assertEquals(LIB_SOURCE, typeOf("libs"));
        apply("libs", "Remove");
        assertEquals(UNKNOWN, typeOf("libs"));

        apply("arch.zip", "Dependence");
        assertEquals(LIB_SOURCE, typeOf("jar://" + new File(base, "arch.zip").getAbsolutePath() + "!/", project));

        apply("other", "Content");
        // The folder of a content root is deleted from disk; applying Source to app/src afterwards
        // must still work.
        assertTrue(new File(base, "other/src").delete() && new File(base, "other").delete());
        apply("app/src", "Source");
        assertEquals(ROOT_SOURCE, typeOf("app/src"));
    }

    @Test
    public void contentActionsNeedAModuleAFolderAndALocalFolderForDependence() throws Exception {
        ContentListButton content = find(dialog.toolBar, ContentListButton.class).get(0);
        Module module = project.getUserData(ModuleAction.CURRENT_MODULE);
        // With no current module set, Source on a folder changes nothing.
        project.putUserData(ModuleAction.CURRENT_MODULE, null);
        go("app/src");
        choose(content, "Source");
        assertEquals(NO_SOURCE, typeOf("app/src"));

        project.putUserData(ModuleAction.CURRENT_MODULE, module);
        go("app/Hello.txt");
        // Exclude on a file, rather than a folder, changes nothing.
        choose(content, "Exclude");
        assertEquals(NO_SOURCE, typeOf("app/Hello.txt"));

        go("arch.zip/d");
        // Dependence on a folder inside an archive, rather than a local folder, leaves it without
        // a role.
        choose(content, "Dependence");
        assertEquals(UNKNOWN, typeOf("jar://" + new File(base, "arch.zip").getAbsolutePath() + "!/d", project));
    }
}
