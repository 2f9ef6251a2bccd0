/*
 * Applies one kind of change to the current module's roots for the directory selected in the file
 * tree. The constructor takes its label and icon from typeContent. actionPerformed reads the
 * module stored under ModuleAction.CURRENT_MODULE and turns the selected node into a directory
 * VirtualFile. It classifies that file with getTypeContent and, inside a write action, picks one
 * change from the pair (current type, requested type). Each change method takes a modifiable root
 * model and either commits it and calls reloadParent, or disposes it.
 */
package com.lorbevia.sbbrowser.action;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ExcludeFolder;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.roots.SourceFolder;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.lorbevia.sbbrowser.filetree.FileTree;
import com.lorbevia.sbbrowser.filetree.icon.IcoIdea;
import com.lorbevia.sbbrowser.filetree.node.FileTreeNode;
import com.lorbevia.sbbrowser.filetree.node.ZipTreeNode;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Idea content file action
 */
public class ContentAction extends ToolAction {

    /**
     * Used both to read the current module from user data and to reach the project file index.
     */
    private Project project;
    /**
     * The requested action, one of the int constants below. It is fixed at construction.
     */
    private int typeContent;

    /**
     * UNKNOWN means the file is in no content root, no library classes and no ignored set. Only
     * then do CONTENT and DEPEND act.
     */
    public final static int UNKNOWN = -1;
    public final static int NO_SOURCE = 0;
    public final static int SOURCE = 1;
    public final static int TEST_SOURCE = 2;
    public final static int EXCLUDE = 3;
    /**
     * The ROOT_ values are returned when the file is itself the source root or content root, not
     * just inside one.
     */
    public final static int ROOT_SOURCE = 4;
    public final static int ROOT_TEST_SOURCE = 5;
    public final static int ROOT_MODULE = 6;

    /**
     * These values lie above the 0..5 range that actionPerformed checks before a type change, so
     * they never reach changeTypeContent.
     */
    public final static int CONTENT = 7;
    public final static int REMOVE = 8;
    public final static int LIB_SOURCE = 9;
    public final static int DEPEND = 10;

    /**
     * Only requested actions have labels. UNKNOWN, LIB_SOURCE and the ROOT_ states have none, so
     * getContentName returns null for them.
     */
    private final static String S_NO_SOURCE = "No Source";
    private final static String S_SOURCE = "Source";
    private final static String S_TEST_SOURCE = "Test Source";
    private final static String S_EXCLUDE = "Exclude";
    private final static String S_CONTENT = "Content";
    private final static String S_DEPEND = "Dependence";
    private final static String S_REMOVE = "Remove";

    /**
     * constructor
     *
     * @param fileTree  file tree dialog
     */
    public ContentAction(FileTree fileTree, Project project, int typeContent) {
        // Label and icon come from static helpers because they must be known before the super
        // call.
        super(fileTree, getContentName(typeContent), getIcon(typeContent));
        this.project = project;
        this.typeContent = typeContent;
    }

    private static String getContentName(int typeContent) {
        switch (typeContent) {
        case NO_SOURCE:
            return S_NO_SOURCE;
        case SOURCE:
            return S_SOURCE;
        case TEST_SOURCE:
            return S_TEST_SOURCE;
        case EXCLUDE:
            return S_EXCLUDE;
        case CONTENT:
            return S_CONTENT;
        case DEPEND:
            return S_DEPEND;
        case REMOVE:
            return S_REMOVE;
        default:
            return null;
        }
    }
    
    /**
     * The four folder types use IcoIdea icons, and the other three actions load icons from bundled
     * IDE paths. State-only values get null.
     */
    private static Icon getIcon(int typeContent) {
        switch (typeContent) {
        case NO_SOURCE:
            return IcoIdea.getNoSourceIcon();
        case SOURCE:
            return IcoIdea.getSourceIcon();
        case TEST_SOURCE:
            return IcoIdea.getTestSourceIcon();
        case EXCLUDE:
            return IcoIdea.getExcludeIcon();
        case CONTENT:
            return IconLoader.getIcon("/modules/addContentEntry.png");
        case DEPEND:
            return IconLoader.getIcon("/modules/libraries.png");
        case REMOVE:
            return IconLoader.getIcon("/actions/cleanLight.png");
        default:
            return null;
        }
    }
    
    /**
     * @return  virtual file for current node
     */
    public VirtualFile getVirtualFileDirectory() {
        // Returns null unless the selection is a directory node with a URL. The URL is then
        // resolved through VirtualFileManager, which gives null for an unknown URL.
        Object node = getNode();
        if (node == null) {
            return null;
        }
        if (!(node instanceof FileTreeNode) && !(node instanceof ZipTreeNode)) {
            return null;
        }
        
        FileTreeNode fileNode = (FileTreeNode)node;
        if (!fileNode.isDirectory()) {
            return null;
        }
        
        String url = fileNode.getUrl();
        if (url == null) {
            return null;
        }
        return VirtualFileManager.getInstance().findFileByUrl(url);
    }

    /**
     * Perform idea tree action
     *
     * @param e event
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The target module is the one ModuleListButton or ModuleAction last stored in project
        // user data. With none stored, the click does nothing.
        final Module module = project.getUserData(ModuleAction.CURRENT_MODULE);
        if (module == null) {
            return;
        }
        final VirtualFile vfile = getVirtualFileDirectory();
        if (vfile == null) {
            return;
        }
        
        final int typeFile = getTypeContent(vfile, project);
        // Root-model commits need write access, so every change runs inside this write action.
        ApplicationManager.getApplication().runWriteAction(
            new Runnable() {
                public void run() {
                    // Example: a folder outside the project (UNKNOWN) with CONTENT becomes a new
                    // content root. A library root (LIB_SOURCE) with REMOVE leaves the module's
                    // dependencies. A plain source folder (1) asked to be TEST_SOURCE (2) reaches
                    // changeTypeContent. Any other pair, such as REMOVE on a source folder,
                    // changes nothing.
                    if ((typeFile == UNKNOWN) && (typeContent == CONTENT)) {
                        addToContent(module, vfile);
                    } else if ((typeFile == UNKNOWN) && (typeContent == DEPEND)) {
                        addToDepend(module, vfile);
                    } else if ((typeFile == LIB_SOURCE) 
                            && (typeContent == REMOVE)) {
                        removeFromDepend(module, vfile);
                    } else if ((typeFile == ROOT_MODULE) 
                            && (typeContent == REMOVE)) {
                        removeFromContent(module, vfile);
                    } else if ((typeFile >= NO_SOURCE) && (typeFile <= ROOT_TEST_SOURCE)
                            && (typeContent >= NO_SOURCE) && (typeContent <= EXCLUDE)
                            && (typeFile != typeContent)) {
                        changeTypeContent(module, vfile);
                    }
                }
            }
        );
        System.out.println(typeFile + ":" + typeContent);
    }
    
    /**
     * Drops any source or exclude folder registered exactly at vfile, then adds a new one of the
     * requested kind. NO_SOURCE adds nothing, so it only removes a marking.
     */
    private void changeTypeContent(Module module, VirtualFile vfile) {
        ModifiableRootModel model = ModuleRootManager.getInstance(module).getModifiableModel();
        
        // ifDoIt records whether the model changed. The model is committed only when it did, and
        // disposed otherwise.
        boolean ifDoIt = false;
        ContentEntry entryFound = null;
        ContentEntry[] entries = model.getContentEntries();
        // The first entry holding vfile as a source or exclude folder ends the scan. Otherwise
        // entryFound ends as the last entry whose root is vfile or one of its ancestors.
        for (ContentEntry entry : entries) {
            for (SourceFolder source : entry.getSourceFolders()) {
                if (vfile.equals(source.getFile())) {
                    entry.removeSourceFolder(source);
                    entryFound = entry;
                    ifDoIt = true;
                    break;
                }
            }
            if (ifDoIt) {
                break;
            }
            for (ExcludeFolder exclude : entry.getExcludeFolders()) {
                if (vfile.equals(exclude.getFile())) {
                    entry.removeExcludeFolder(exclude);
                    entryFound = entry;
                    ifDoIt = true;
                    break;
                }
            }
            if (ifDoIt) {
                break;
            }
            if (isParent(entry, vfile)) {
                entryFound = entry;
            }
        }
        
        // If vfile lies under no content entry, nothing is added. Example: NO_SOURCE on an
        // unmarked folder removes nothing and adds nothing, so the model is disposed.
        if (entryFound != null) {
            if (typeContent == SOURCE) {
                entryFound.addSourceFolder(vfile, false);
                ifDoIt = true;
            } else if (typeContent == TEST_SOURCE) {
                entryFound.addSourceFolder(vfile, true);
                ifDoIt = true;
            } else if (typeContent == EXCLUDE) {
                entryFound.addExcludeFolder(vfile);
                ifDoIt = true;
            }
        }
        if (ifDoIt) {
            model.commit();
            reloadParent();
        } else {
            model.dispose();
        }
    }
    
    /**
     * Removes the content entry whose root is exactly vfile. The model is committed only when such
     * an entry is found, and disposed otherwise.
     */
    private void removeFromContent(Module module, VirtualFile vfile) {
        ModifiableRootModel model = ModuleRootManager.getInstance(module).getModifiableModel();
        ContentEntry[] entries = model.getContentEntries();
        for (ContentEntry entry : entries) {
            // Exact equality is required, so a folder below a content root never removes that
            // root.
            if (vfile.equals(entry.getFile())) {
                model.removeContentEntry(entry);
                model.commit();
                reloadParent();
                return;
            }
        }
        model.dispose();
    }

    /**
     * Module libraries are looked up by vfile's presentable URL, the same name addToDepend gives
     * them. The model is disposed when none is found.
     */
    private void removeFromDepend(Module module, VirtualFile vfile) {
        ModifiableRootModel model = ModuleRootManager.getInstance(module).getModifiableModel();
        LibraryTable libraryTable = model.getModuleLibraryTable();
        Library library = libraryTable.getModifiableModel().getLibraryByName(
                vfile.getPresentableUrl());
        if (library != null) {
            // Both the named library and its order entry in this module must exist; only then is
            // the entry removed and committed.
            LibraryOrderEntry entry = model.findLibraryOrderEntry(library);
            if (entry != null) {
                model.removeOrderEntry(entry);
                model.commit();
                reloadParent();
                return;
            }
        }
        model.dispose();
    }

    /**
     * Creates a module library named after vfile's presentable URL, which is the name
     * removeFromDepend later looks up.
     */
    private void addToDepend(Module module, VirtualFile vfile) {
        ModifiableRootModel model = ModuleRootManager.getInstance(module).getModifiableModel();
        LibraryTable libraryTable = model.getModuleLibraryTable();
        Library library = libraryTable.getModifiableModel().createLibrary(
                vfile.getPresentableUrl());
        Library.ModifiableModel libraryModel = library.getModifiableModel();
        // A file of the IcoIdea.ARCHIVE type is added as a single classes root. Anything else is
        // added as a jar directory, with the second argument asking for subfolders to be scanned
        // too.
        if (IcoIdea.ARCHIVE.equals(vfile.getFileType())) {
            libraryModel.addRoot(vfile, OrderRootType.CLASSES);
        } else {
            // Non-local directories are not added, and the root model is disposed on this path.
            if (!vfile.isInLocalFileSystem()) {
                model.dispose();
                return;
            }
            libraryModel.addJarDirectory(vfile, true);
        }
        // The library model is committed before the root model that owns the library table.
        libraryModel.commit();
        model.commit();
        reloadParent();
    }

    private void addToContent(Module module, VirtualFile vfile) {
        ModifiableRootModel model = ModuleRootManager.getInstance(module).getModifiableModel();
        // Also marks the direct children named "src" and "source", when present, as non-test
        // source folders. A folder holding both gets two source folders.
        ContentEntry contentEntry = model.addContentEntry(vfile);
        // The model is committed only when addContentEntry returned an entry.
        if (contentEntry != null) {
            VirtualFile src = vfile.findChild("src");
            if (src != null) {
                contentEntry.addSourceFolder(src, false);
            }
            src = vfile.findChild("source");
            if (src != null) {
                contentEntry.addSourceFolder(src, false);
            }
            model.commit();
            reloadParent();
        }
    }
    
    /**
     * Classifies vfile with the project file index. Inside content, it tests source before
     * content-root status. Example: a non-test source root /p/src gives ROOT_SOURCE, /p/src/a
     * gives SOURCE, and a content root /p that is not itself a source root gives ROOT_MODULE.
     */
    public static int getTypeContent(VirtualFile vfile, Project project) {
        ProjectFileIndex index = ProjectRootManager.getInstance(project).getFileIndex();
        if ((index != null) && index.isInContent(vfile)) {
            if (index.isInSource(vfile)) {
                boolean isTest = index.isInTestSourceContent(vfile);
                boolean	isSrcRoot = index.getSourceRootForFile(vfile).equals(vfile);
                if (isTest) {
                    if (isSrcRoot) {
                        return ROOT_TEST_SOURCE;
                    } else {
                        return TEST_SOURCE;
                    }
                } else {
                    if (isSrcRoot) {
                        return ROOT_SOURCE;
                    } else { 
                        return SOURCE;
                    }
                }
            } else {
                boolean	isRoot = index.getContentRootForFile(vfile).equals(vfile);
                if (isRoot) {
                    return ROOT_MODULE;
                } else {
                    return NO_SOURCE;
                }
            }
        } else {
            // Outside content, library classes are checked before ignored files, and anything
            // matching neither is UNKNOWN.
            if (index.isInLibraryClasses(vfile)) {
                return LIB_SOURCE;
            } else if (index.isIgnored(vfile)) { 
                return EXCLUDE;
            } else {
                return UNKNOWN;
            }
        }
    }
    
    /**
     * Walks up from vfile through getParent until it meets the entry's root or runs out of
     * parents. vfile itself counts, so a content root is its own parent here.
     */
    public boolean isParent(ContentEntry entry, VirtualFile vfile) {
        do {
            if (vfile.equals(entry.getFile())) {
                return true;
            }
            vfile = vfile.getParent();
        } while (vfile != null);
        return false;
    }
}
