/*
 * Tree node for a zip archive itself (no entry name) or for one entry inside it. Children are
 * found by scanning every entry in the archive and keeping those directly below this node; deeper
 * paths produce folder nodes. A node for a file entry does not scan at all. Each node has a slash
 * path under the archive file and a jar URL used for the IDE icon lookup.
 */
package com.lorbevia.sbbrowser.filetree.node;

import com.lorbevia.sbbrowser.filetree.icon.Ico;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipTreeNode extends FileTreeNode {
    private String localName;
    private String entryName;
    private boolean directory;
    public String zipPath;

    public ZipTreeNode(Ico ico, BaseTreeNode parent, File file, String name, boolean directory) {
        // The superclass is told to skip the path and the icon, because both depend on entryName;
        // setPath is called below once entryName is set.
        super(ico, parent, file, false, false);
        entryName = name;
        this.directory = directory;
        setPath();
        if(entryName != null) {
            // split drops the trailing empty piece, so "com/foo/" shows as "foo".
            String [] strings = entryName.split("/");
            localName = strings[strings.length - 1];
        }
        setIcon(ico.getIcon(this));
    }

    public boolean isDirectory() {
        return directory;
    }

    @Override
    public ArrayList<BaseTreeNode> findChilds() {
        ArrayList<BaseTreeNode> childs = new ArrayList<BaseTreeNode>();
        HashSet<String> added = new HashSet<String>();
        try (ZipFile zipFile = new ZipFile(getFile())) {
            // Any failure leaves the list empty. A folder need not have its own entry in the
            // archive.
            if(directory || entryName == null) {
                Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
                while (enumeration.hasMoreElements()) {
                    ZipEntry zipEntry = enumeration.nextElement();
                    String childName = zipEntry.getName();
                    boolean isAdd;
                    if(entryName != null) {
                        if(childName.equals(entryName) || !childName.startsWith(entryName)) {
                            continue;
                        }
                        // Keeps direct children only. For parent "a/", "a/b/" leaves "b/", which
                        // gives one segment and is added. "a/b/c" leaves "b/c", which gives two
                        // and stands for the folder "a/b/", added once.
                        isAdd = childName.substring(entryName.length()).split("/").length == 1;
                    } else {
                        isAdd = childName.split("/").length == 1;
                    }
                    if(!isAdd) {
                        // At the archive root, for example, "x/y.txt" is cut to "x/". The node is
                        // then marked as a folder because isAdd is false.
                        childName = childName.substring(0, childName.indexOf('/', entryName != null ? entryName.length() : 0) + 1);
                    }
                    if(added.add(childName)) {
                        childs.add(new ZipTreeNode(ico, this, getFile(), childName, !isAdd || zipEntry.isDirectory()));
                    }
                }
            }
            Collections.sort(childs, comparator);
        } catch (Exception e) {
        }
        return childs;
    }

    @Override
    public String toString() {
        if(localName != null) {
            return localName;
        } else {
            return super.toString();
        }
    }

    /**
     * For example, file "/d/a.jar" with entry "com/foo/" gives path "/d/a.jar/com/foo" and zipPath
     * "/d/a.jar!/com/foo", while the archive root gets "/d/a.jar!/". Because the path uses plain
     * slashes, select can descend into archives.
     */
    public void setPath() {
        super.setPath();
        zipPath = path + "!/";
        if(entryName != null) {
            path = path + ("/" + entryName).replaceFirst("/$", "");
            zipPath = zipPath + entryName.replaceFirst("/$", "");
        }
    }

    public String getUrl() {
        return zipPath != null ? "jar://" + zipPath: null;
    }

    public String getEntryName() {
        return entryName;
    }
}
