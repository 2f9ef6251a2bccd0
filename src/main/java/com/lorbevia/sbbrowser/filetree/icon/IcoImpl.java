/*
 * Finds system icons through the platform file-system view. Icons looked up by name are cached per
 * extension: one temporary file is renamed to carry the extension, its icon is read and cached,
 * and then the name is reset. Tree nodes use the real file, except entries inside archives, which
 * use their entry name or a folder icon.
 */
package com.lorbevia.sbbrowser.filetree.icon;

import com.lorbevia.sbbrowser.filetree.node.FileTreeNode;
import com.lorbevia.sbbrowser.filetree.node.ZipTreeNode;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

public class IcoImpl implements Ico {
    /**
     * Keyed by extension. A result is stored even when it is null, so each extension reaches the
     * file system once, unless preparing the temp file throws before the result is stored.
     */
    private HashMap<String, Icon> iconMap = new HashMap<String, Icon>();
    private File tempFile;

    public Icon getIcon(String filename) {
        Icon icon = null;
        String ext = getExt(filename);
        if(ext != null) {
            if(iconMap.containsKey(ext)) {
                icon = iconMap.get(ext);
            } else {
                try {
                    prepareTempFile(ext);
                    icon = FileSystemView.getFileSystemView().getSystemIcon(tempFile);
                    iconMap.put(ext, icon);
                    prepareTempFile("");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return icon;
    }

    public Icon getIcon(File file) {
        return FileSystemView.getFileSystemView().getSystemIcon(file);
    }

    /**
     * Creates the temp file on first use, or again if it has gone, then renames it to end with
     * ext. For example, a name with no dot becomes name + ".txt", and a later call with "" strips
     * ".txt" again. tempFile takes the new name only when the rename succeeds.
     */
    private void prepareTempFile(String ext) throws IOException {
        if(tempFile == null || !tempFile.exists()) {
            tempFile = File.createTempFile(IcoImpl.class.getSimpleName(), "");
            tempFile.deleteOnExit();

        }
        if(tempFile != null && tempFile.exists()) {
            String name = tempFile.getAbsolutePath();
            String oldExt = getExt(name);
            if(oldExt != null) {
                name = name.replace(oldExt, ext);
            } else {
                name = name + ext;
            }
            File newFile = new File(name);
            if(tempFile.renameTo(newFile)) {
                tempFile = newFile;
            }
        }

    }

    /**
     * Keeps the dot, for example ".txt". Returns null when the name has no dot, which makes
     * getIcon(String) return null.
     */
    public String getExt(String filename) {
        int dotIndex = filename.lastIndexOf(".");
        if(dotIndex > -1) {
            return filename.substring(dotIndex);
        }
        return null;
    }

    @Override
    public Icon getIcon(FileTreeNode node) {
        if(node instanceof ZipTreeNode) {
            ZipTreeNode zipNode = (ZipTreeNode)node;
            String entryName = zipNode.getEntryName();
            if(entryName != null) {
                if(zipNode.isDirectory()) {
                    return getDirectoryIcon();
                } else {
                    return getIcon(entryName);
                }
            }
        }
        return getIcon(node.getFile());
    }

    public Icon getDirectoryIcon() {
        return UIManager.getIcon("Tree.closedIcon");
    }
}
