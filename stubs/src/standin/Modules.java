/*
 * Stand-in for IDEA's module manager and module roots: modules with content entries (source and
 * excluded folders) and module libraries. A root model's changes take effect on commit, as in IDEA,
 * and a disposed one is dropped.
 */
package standin;

import com.intellij.ProjectTopics;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.project.ModuleListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ExcludeFolder;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.SourceFolder;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Modules and their roots live only in memory: content entries and the library list are copied
 * into a root model and applied on its commit, and no module file is read or written.
 */
public abstract class Modules extends ModuleManager {
    private final Project project;
    private final List<Module> modules = new CopyOnWriteArrayList<Module>();

    public Modules(Project project) {
        this.project = project;
    }

    /**
     * Adds the module named after its module file and tells the project's MODULES listeners.
     */
    public Module newModule(String filePath) {
        File file = new File(filePath);
        Module module = StandIn.make(StandInModule.class, file.getName().replaceFirst("\\.iml$", ""), file.getAbsolutePath());
        modules.add(module);
        project.getMessageBus().syncPublisher(ProjectTopics.MODULES).moduleAdded(project, module);
        return module;
    }

    public void disposeModule(Module module) {
        ModuleListener listener = project.getMessageBus().syncPublisher(ProjectTopics.MODULES);
        listener.beforeModuleRemoved(project, module);
        modules.remove(module);
        listener.moduleRemoved(project, module);
    }

    public Module[] getModules() {
        return modules.toArray(new Module[0]);
    }

    public Module findModuleByName(String name) {
        for (Module module : modules) {
            if (module.getName().equals(name)) {
                return module;
            }
        }
        return null;
    }

    public abstract static class StandInModule implements Module {
        private final String name;
        private final String filePath;
        private final ModuleRootManager rootManager = StandIn.make(RootManager.class, this);
        volatile List<Entry> entries = Collections.emptyList();
        volatile List<Lib> libraries = Collections.emptyList();

        public StandInModule(String name, String filePath) {
            this.name = name;
            this.filePath = filePath;
        }

        public String getName() {
            return name;
        }

        public String getModuleFilePath() {
            return filePath;
        }

        /**
         * Every module reports the Java module type, whatever its file holds.
         */
        public ModuleType getModuleType() {
            return ModuleType.JAVA;
        }

        /**
         * Only the root manager is found this way; any other component type gives null, where IDEA
         * returns the module's registered component.
         */
        public <T> T getComponent(Class<T> type) {
            return type.isInstance(rootManager) ? type.cast(rootManager) : null;
        }
    }

    public abstract static class RootManager extends ModuleRootManager {
        private final StandInModule module;

        public RootManager(StandInModule module) {
            this.module = module;
        }

        public ModifiableRootModel getModifiableModel() {
            return StandIn.make(RootModel.class, module);
        }
    }

    /**
     * A copy of the module's roots; commit puts it in place. It is also the module's library table.
     */
    public abstract static class RootModel implements ModifiableRootModel, LibraryTable, LibraryTable.ModifiableModel {
        private final StandInModule module;
        private final List<Entry> entries = new ArrayList<Entry>();
        private final List<Lib> libraries;

        public RootModel(StandInModule module) {
            this.module = module;
            for (Entry entry : module.entries) {
                entries.add(entry.copy());
            }
            libraries = new ArrayList<Lib>(module.libraries);
        }

        public ContentEntry[] getContentEntries() {
            return entries.toArray(new ContentEntry[entries.size()]);
        }

        public ContentEntry addContentEntry(VirtualFile file) {
            Entry entry = StandIn.make(Entry.class, module, file);
            entries.add(entry);
            return entry;
        }

        public void removeContentEntry(ContentEntry entry) {
            entries.remove(entry);
        }

        public LibraryTable getModuleLibraryTable() {
            return this;
        }

        public LibraryTable.ModifiableModel getModifiableModel() {
            return this;
        }

        public Library createLibrary(String name) {
            Lib library = StandIn.make(Lib.class, name);
            libraries.add(library);
            return library;
        }

        public Library getLibraryByName(String name) {
            for (Lib library : libraries) {
                if (library.getName().equals(name)) {
                    return library;
                }
            }
            return null;
        }

        public LibraryOrderEntry findLibraryOrderEntry(Library library) {
            return libraries.contains(library) ? StandIn.make(LibraryEntry.class, library) : null;
        }

        public void removeOrderEntry(OrderEntry entry) {
            libraries.remove(((LibraryOrderEntry) entry).getLibrary());
        }

        public void commit() {
            module.entries = new ArrayList<Entry>(entries);
            module.libraries = new ArrayList<Lib>(libraries);
        }

        public void dispose() {
        }
    }

    /**
     * A content root with its source and excluded folders.
     */
    public abstract static class Entry implements ContentEntry {
        final StandInModule module;
        private final VirtualFile file;
        final List<Folder> sources = new ArrayList<Folder>();
        final List<Folder> excludes = new ArrayList<Folder>();

        public Entry(StandInModule module, VirtualFile file) {
            this.module = module;
            this.file = file;
        }

        Entry copy() {
            Entry copy = StandIn.make(Entry.class, module, file);
            copy.sources.addAll(sources);
            copy.excludes.addAll(excludes);
            return copy;
        }

        /**
         * Null once the folder is gone from disk, as in IDEA.
         */
        public VirtualFile getFile() {
            return file.isValid() ? file : null;
        }

        public SourceFolder[] getSourceFolders() {
            return sources.toArray(new SourceFolder[sources.size()]);
        }

        public ExcludeFolder[] getExcludeFolders() {
            return excludes.toArray(new ExcludeFolder[excludes.size()]);
        }

        public SourceFolder addSourceFolder(VirtualFile file, boolean isTestSource) {
            Folder folder = StandIn.make(Folder.class, file, isTestSource);
            sources.add(folder);
            return folder;
        }

        public void removeSourceFolder(SourceFolder folder) {
            sources.remove(folder);
        }

        public ExcludeFolder addExcludeFolder(VirtualFile file) {
            Folder folder = StandIn.make(Folder.class, file, false);
            excludes.add(folder);
            return folder;
        }

        public void removeExcludeFolder(ExcludeFolder folder) {
            excludes.remove(folder);
        }
    }

    /**
     * A source or an excluded folder.
     */
    public abstract static class Folder implements SourceFolder, ExcludeFolder {
        private final VirtualFile file;
        private final boolean testSource;

        public Folder(VirtualFile file, boolean testSource) {
            this.file = file;
            this.testSource = testSource;
        }

        /**
         * Null once the folder is gone from disk, as in IDEA.
         */
        public VirtualFile getFile() {
            return file.isValid() ? file : null;
        }

        public boolean isTestSource() {
            return testSource;
        }
    }

    /**
     * A module library: archives and jar folders. It is its own modifiable model.
     */
    public abstract static class Lib implements Library, Library.ModifiableModel {
        private final String name;
        final List<VirtualFile> roots = new CopyOnWriteArrayList<VirtualFile>();

        public Lib(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public Library.ModifiableModel getModifiableModel() {
            return this;
        }

        /**
         * The root type is ignored, so class and source roots land in one list, whereas IDEA keeps
         * roots per type.
         */
        public void addRoot(VirtualFile file, OrderRootType rootType) {
            roots.add(file);
        }

        /**
         * The recursive flag is ignored and the folder is kept as one plain root.
         */
        public void addJarDirectory(VirtualFile file, boolean recursive) {
            roots.add(file);
        }

        /**
         * Roots were already added when the calls were made, so commit has nothing to apply,
         * unlike IDEA, where a library's changes wait for commit.
         */
        public void commit() {
        }
    }

    public abstract static class LibraryEntry implements LibraryOrderEntry {
        private final Library library;

        public LibraryEntry(Library library) {
            this.library = library;
        }

        public Library getLibrary() {
            return library;
        }
    }
}
