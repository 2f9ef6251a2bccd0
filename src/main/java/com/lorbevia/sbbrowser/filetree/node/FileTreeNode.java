/*
 * Tree node for a real file or folder. Its children are the folder's listing: each file that opens
 * as a zip archive becomes an archive node, and every other entry becomes a plain node. The list
 * is sorted so that folders come first. The display name comes from the system file-system view,
 * and the icon comes from the shared Ico.
 */
package com.lorbevia.sbbrowser.filetree.node;

import com.lorbevia.sbbrowser.filetree.icon.Ico;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.zip.ZipFile;

import javax.swing.filechooser.FileSystemView;

public class FileTreeNode extends BaseTreeNode {
    private File file;
    public Ico ico;
    private static FileSystemView fsv = FileSystemView.getFileSystemView();
    /**
     * Ranks folders 0, archives 1 (a folder plus one for being a ZipTreeNode), plain files 2 and
     * files inside archives 3. It then compares rank and path as one string, ignoring case; for
     * example "0/a/Z" sorts before "2/a/b.txt".
     */
    protected static Comparator<BaseTreeNode> comparator = new Comparator<BaseTreeNode>() {
        public int compare(BaseTreeNode o1, BaseTreeNode o2) {
            int rank1 = (o1.isDirectory() ? 0 : 2) + ((o1 instanceof ZipTreeNode) ? 1 : 0);
            int rank2 = (o2.isDirectory() ? 0 : 2) + ((o2 instanceof ZipTreeNode) ? 1 : 0);
            String sortKey1= rank1 + o1.path;
            String sortKey2 = rank2 + o2.path;
            return sortKey1.compareToIgnoreCase(sortKey2);
        }
    };

    /**
     * With isPath false, path stays unset so a subclass can set it after its own fields. With
     * isIcon false, the icon lookup, which reads this node, is skipped.
     */
    public FileTreeNode(Ico ico, BaseTreeNode parent, File file, boolean isIcon, boolean isPath) {
        super(parent, fsv.getSystemDisplayName(file));
        this.file = file;
        this.ico = ico;
        if(isPath) {
            setPath();
        }
        if(isIcon) {
            setIcon(ico.getIcon(this));
        }
    }

    public FileTreeNode(Ico ico, BaseTreeNode parent, File file, boolean isIcon) {
        this(ico, parent, file, isIcon, true);
    }

    public FileTreeNode(Ico ico, BaseTreeNode parent, File file) {
        this(ico, parent, file, true, true);
    }

    public FileTreeNode(Ico ico, File file) {
        this(ico, null, file);
    }

    public FileTreeNode(Ico ico, File file, boolean isIcon) {
        this(ico, null, file, isIcon, true);
    }

    public FileTreeNode(Ico ico, File file, boolean isIcon, boolean isPath) {
        this(ico, null, file, isIcon, isPath);
    }

    @Override
    public ArrayList<BaseTreeNode> findChilds() {
        ArrayList<BaseTreeNode> childs = new ArrayList<BaseTreeNode>();
        // listFiles returns null for a non-folder or when reading fails, which gives an empty
        // list.
        File[] files = file.listFiles();
        if(files != null) {
            for(File child : files) {
                if(child.isDirectory()) {
                    childs.add(new FileTreeNode(ico, this, child));
                } else {
                    childs.add(getTreeNode(child));
                }
            }
            Collections.sort(childs, comparator);
        }
        return childs;
    }

    /**
     * Tests the file by opening it: if it opens as a zip, it becomes an archive node at the
     * archive root; an IOException makes it a plain node.
     */
    public FileTreeNode getTreeNode(File file) {
        try {
            ZipFile zipFile = new ZipFile(file);
            zipFile.close();
            return new ZipTreeNode(ico, this, file, null, true);
        } catch (IOException e) {
            return new FileTreeNode(ico, this, file);
        }
    }

    @Override
    public boolean isDirectory() {
        return file.isDirectory();
    }

    /**
     * Only file-system or computer nodes get a path; for example "C:\dir" becomes "C:/dir" and
     * "C:\" becomes "C:". Other nodes keep null, so getUrl returns null and select always descends
     * through them.
     */
    public void setPath() {
        if(fsv.isFileSystem(file) || fsv.isComputerNode(file)) {
            path = file.getAbsolutePath().replace("\\", "/").replaceFirst("/$", "");
        }
    }

    public String getUrl() {
        return path != null ? "file://" + path : null;
    }

    public File getFile() {
        return file;
    }
}
