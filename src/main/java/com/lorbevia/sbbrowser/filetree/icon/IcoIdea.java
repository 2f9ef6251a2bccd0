/*
 * Looks up icons through the IDE first and falls back to IcoImpl's system icons when the IDE does
 * not know the file. For a tree node, it turns the node's URL into a virtual file. If that file is
 * a folder, it uses the folder's role in the project, such as source root, test, excluded, module
 * or library source; otherwise it uses the registered file type's icon. The folder icons come from
 * IDE classes reached by reflection, which tries one method signature and then another, and gives
 * null or a plain folder icon when neither works.
 */
package com.lorbevia.sbbrowser.filetree.icon;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.roots.ui.configuration.IconSet;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.util.Icons;
import com.lorbevia.sbbrowser.action.ContentAction;
import com.lorbevia.sbbrowser.filetree.node.FileTreeNode;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.swing.Icon;

public class IcoIdea extends IcoImpl {
    private static final Logger log = Logger.getInstance(IcoIdea.class.getName());
    private FileTypeManager typeManager = FileTypeManager.getInstance();
    /**
     * Looked up once, when the class loads. A type equal to this one means the IDE does not
     * recognise the file, and the lookups below then pass to the superclass.
     */
    public static FileType UNKNOWN = FileTypeManager.getInstance().getStdFileType("UNKNOWN");
    public static FileType ARCHIVE = FileTypeManager.getInstance().getStdFileType("ARCHIVE");
    private Project project;

    public IcoIdea(Project project) {
        this.project = project;
    }

    /**
     * Maps the extension to a registered type; for example "Main.java" is looked up as "java". An
     * unknown extension goes to the superclass cache.
     */
    public Icon getIcon(String filename) {
        FileType fileType = typeManager.getFileTypeByExtension(getExt(filename));
        if (UNKNOWN.equals(fileType)) {
            return super.getIcon(filename);
        } else {
            return fileType.getIcon();
        }
    }

    @Override
    public Icon getIcon(File file) {
        FileType fileType = typeManager.getFileTypeByFileName(file.getAbsolutePath());
        if (UNKNOWN.equals(fileType)) {
            return super.getIcon(file);
        } else {
            return fileType.getIcon();
        }
    }

    /**
     * Returns the text after the last dot, or "" when there is none. IcoImpl calls getExt on this
     * object, so this override also decides the cache keys and the temp-file renaming used by the
     * fallback.
     */
    @Override
    public String getExt(String filename) {
        int dotIndex = filename.lastIndexOf(".");
        if (dotIndex > -1) {
            return filename.substring(dotIndex + 1);
        } else {
            return "";
        }
    }

    /**
     * The order is folder-role icon, then file-type icon, then the superclass. A zip node's URL is
     * a jar URL, so entries inside archives are also looked up in the IDE. Any Throwable raised
     * along the way is swallowed and the fallback is used.
     */
    @Override
    public Icon getIcon(FileTreeNode node) {
        String url = node.getUrl();
        Icon icon = null;
        if (url != null) {
            try {
                VirtualFile vfile = VirtualFileManager.getInstance().findFileByUrl(url);
                if (vfile != null) {
                    icon = getIcon(vfile);
                    if (icon != null) {
                        return icon;
                    } else {
                        FileType fileType = typeManager.getFileTypeByFile(vfile);
                        if (!UNKNOWN.equals(fileType)) {
                            return fileType.getIcon();
                        }
                    }
                }
            } catch (Throwable e) {
            }
        }
        return super.getIcon(node);
    }

    /**
     * Gives an icon only for a valid folder of an initialized project whose role is one of the
     * listed cases. Every other case returns null, which makes getIcon(FileTreeNode) try the file
     * type next.
     */
    public Icon getIcon(VirtualFile vfile) {
        if (vfile == null) {
            return null;
        }
        if (!project.isInitialized()) {
            return null;
        }
        if (vfile.isValid() && vfile.isDirectory()) {
            switch (ContentAction.getTypeContent(vfile, project)) {
                case ContentAction.NO_SOURCE:
                    return getNoSourceIcon();
                case ContentAction.SOURCE:
                    return getSourceFolderIcon(false);
                case ContentAction.TEST_SOURCE:
                    return getSourceFolderIcon(true);
                case ContentAction.EXCLUDE:
                    return getExcludeIcon();
                case ContentAction.ROOT_SOURCE:
                    return getSourceIcon();
                case ContentAction.ROOT_TEST_SOURCE:
                    return getTestSourceIcon();
                case ContentAction.ROOT_MODULE:
                    // The role does not say which module it belongs to, so the module is looked up
                    // from the folder.
                    Module module = ProjectRootManager.getInstance(project).getFileIndex().getModuleForFile(vfile);
                    return getModuleIcon(module);
                case ContentAction.LIB_SOURCE:
                    return IconLoader.getIcon("/nodes/jarDirectory.png");
            }
        }
        return null;
    }

    /**
     * Tries the one-argument getSourceFolderIcon first, then the two-argument form with false as
     * the second flag, and returns null when both fail.
     */
    public static Icon getSourceFolderIcon(boolean isTestSource) {
        try {
            Method method = IconSet.class.getMethod("getSourceFolderIcon", boolean.class);
            return (Icon) method.invoke(null, isTestSource);
        } catch (Exception e) {
            try {
                Method method = IconSet.class.getMethod("getSourceFolderIcon", boolean.class, boolean.class);
                return (Icon) method.invoke(null, isTestSource, false);
            } catch (Exception e1) {
            }
        }
        return null;
    }

    public static Icon getNoSourceIcon() {
        return Icons.DIRECTORY_CLOSED_ICON;
    }

    public static Icon getExcludeIcon() {
        try {
            Method method = IconSet.class.getMethod("getExcludeIcon");
            return (Icon) method.invoke(null);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Uses the same two-step signature lookup as getSourceFolderIcon, for root folders, and
     * returns null when neither form works.
     */
    public static Icon getSourceRootIcon(boolean isTestSource) {
        Icon icon = null;
        try {
            Method method = IconSet.class.getMethod("getSourceRootIcon", boolean.class);
            icon = (Icon) method.invoke(null, isTestSource);
        } catch (Exception e) {
            try {
                Method method = IconSet.class.getMethod("getSourceRootIcon", boolean.class, boolean.class);
                icon = (Icon) method.invoke(null, isTestSource, false);
            } catch (Exception e1) {
            }
        }
        return icon;
    }

    public static Icon getSourceIcon() {
        return getSourceRootIcon(false);
    }

    public static Icon getTestSourceIcon() {
        return getSourceRootIcon(true);
    }

    /**
     * Asks the module for its type by reflection and takes that type's closed node icon. If that
     * fails, it builds an inspection module node for the module and asks it for an icon. If that
     * fails too, it returns the plain closed folder icon.
     */
    public static Icon getModuleIcon(Module module) {
        try {
            Method method = Module.class.getDeclaredMethod("getModuleType");
            ModuleType moduleType = (ModuleType) method.invoke(module);
            return moduleType.getNodeIcon(false);
        } catch (Exception e) {
            try {
                Class insModuleNodeClass = Class.forName("com.intellij.codeInspection.ui.InspectionModuleNode");
                Constructor constructor = insModuleNodeClass.getDeclaredConstructor(Module.class);
                Object insModuleNode = constructor.newInstance(module);
                Method method = insModuleNodeClass.getDeclaredMethod("getIcon", boolean.class);
                return (Icon) method.invoke(insModuleNode, false);
            } catch (Exception e1) {
            }
        }
        return IcoIdea.getNoSourceIcon();
    }
}
