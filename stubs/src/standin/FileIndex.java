/*
 * Stand-in for IDEA's project root manager and file index: answers from the modules' committed
 * content entries, source and excluded folders and library roots. Safe to ask from any thread.
 */
package standin;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

public abstract class FileIndex extends ProjectRootManager {
    private final ProjectFileIndex index;

    public FileIndex(Project project) {
        index = StandIn.make(Index.class, project);
    }

    public ProjectFileIndex getFileIndex() {
        return index;
    }

    public abstract static class Index implements ProjectFileIndex {
        private final Project project;

        public Index(Project project) {
            this.project = project;
        }

        /**
         * The innermost content entry that holds the file.
         */
        private Modules.Entry entryFor(VirtualFile file) {
            for (VirtualFile parent = file; parent != null; parent = parent.getParent()) {
                for (Module module : ModuleManager.getInstance(project).getModules()) {
                    for (Modules.Entry entry : ((Modules.StandInModule) module).entries) {
                        if (parent.equals(entry.getFile())) {
                            return entry;
                        }
                    }
                }
            }
            return null;
        }

        /**
         * The innermost of the folders that holds the file.
         */
        private static Modules.Folder folderFor(VirtualFile file, List<Modules.Folder> folders) {
            for (VirtualFile parent = file; parent != null; parent = parent.getParent()) {
                for (Modules.Folder folder : folders) {
                    if (parent.equals(folder.getFile())) {
                        return folder;
                    }
                }
            }
            return null;
        }

        /**
         * The content entry that holds the file, unless one of its excluded folders does.
         */
        private Modules.Entry contentEntryFor(VirtualFile file) {
            Modules.Entry entry = entryFor(file);
            return entry != null && folderFor(file, entry.excludes) == null ? entry : null;
        }

        private Modules.Folder sourceFolderFor(VirtualFile file) {
            Modules.Entry entry = contentEntryFor(file);
            return entry != null ? folderFor(file, entry.sources) : null;
        }

        public boolean isIgnored(VirtualFile file) {
            Modules.Entry entry = entryFor(file);
            return entry != null && folderFor(file, entry.excludes) != null;
        }

        public boolean isInContent(VirtualFile file) {
            return contentEntryFor(file) != null;
        }

        public VirtualFile getContentRootForFile(VirtualFile file) {
            Modules.Entry entry = contentEntryFor(file);
            return entry != null ? entry.getFile() : null;
        }

        public Module getModuleForFile(VirtualFile file) {
            Modules.Entry entry = contentEntryFor(file);
            return entry != null ? entry.module : null;
        }

        public VirtualFile getSourceRootForFile(VirtualFile file) {
            Modules.Folder folder = sourceFolderFor(file);
            return folder != null ? folder.getFile() : null;
        }

        /**
         * Only module source folders count here; IDEA's project file index also counts files under
         * library source roots.
         */
        public boolean isInSource(VirtualFile file) {
            return sourceFolderFor(file) != null;
        }

        public boolean isInTestSourceContent(VirtualFile file) {
            Modules.Folder folder = sourceFolderFor(file);
            return folder != null && folder.isTestSource();
        }

        public boolean isInLibraryClasses(VirtualFile file) {
            for (Module module : ModuleManager.getInstance(project).getModules()) {
                for (Modules.Lib library : ((Modules.StandInModule) module).libraries) {
                    if (folderOf(file, library.roots)) {
                        return true;
                    }
                }
            }
            return false;
        }

        private static boolean folderOf(VirtualFile file, List<VirtualFile> roots) {
            for (VirtualFile parent = file; parent != null; parent = parent.getParent()) {
                if (roots.contains(parent)) {
                    return true;
                }
            }
            return false;
        }
    }
}
