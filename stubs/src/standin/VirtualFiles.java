/*
 * Stand-in for IDEA's virtual file system: local files (file://path) and the entries of archives
 * (jar://archive!/entry), one instance per URL.
 */
package standin;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileSystem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class VirtualFiles extends VirtualFileManager {
    private final Map<String, VirtualFile> files = new ConcurrentHashMap<String, VirtualFile>();
    /**
     * Local files and archive entries share this one file system in this stub, whereas IDEA gives
     * local files its LocalFileSystem and archive entries its JarFileSystem.
     */
    private final VirtualFileSystem fileSystem = StandIn.make(FileSystem.class);

    public VirtualFile findFileByUrl(String url) {
        int protocolEnd = url.indexOf("://");
        if (protocolEnd < 0) {
            return null;
        }
        String path = url.substring(protocolEnd + 3);
        VirtualFile file;
        if (url.startsWith("file://")) {
            file = local(new File(path.length() == 0 ? "/" : path));
        } else if (url.startsWith("jar://") && path.contains("!/")) {
            int separator = path.indexOf("!/");
            file = entry(new File(path.substring(0, separator)), path.substring(separator + 2));
        } else {
            return null;
        }
        return file.isValid() ? file : null;
    }

    VirtualFile local(File file) {
        String path = file.getAbsoluteFile().toURI().normalize().getPath().replaceFirst("(.)/$", "$1");
        VirtualFile found = files.get("file://" + path);
        if (found == null) {
            found = StandIn.make(LocalFile.class, this, new File(path), path);
            files.put("file://" + path, found);
        }
        return found;
    }

    VirtualFile entry(File archive, String name) {
        VirtualFile local = local(archive);
        String entry = name.replaceFirst("/$", "");
        String path = local.getPath() + "!/" + entry;
        VirtualFile found = files.get("jar://" + path);
        if (found == null) {
            found = StandIn.make(ArchiveEntry.class, this, new File(local.getPath()), entry);
            files.put("jar://" + path, found);
        }
        return found;
    }

    /**
     * The file system of all files: it gives their presentable URL.
     */
    public abstract static class FileSystem extends VirtualFileSystem {
    }

    /**
     * A file or folder of the local file system.
     */
    public abstract static class LocalFile extends VirtualFile {
        private final VirtualFiles files;
        private final File file;
        private final String path;

        public LocalFile(VirtualFiles files, File file, String path) {
            this.files = files;
            this.file = file;
            this.path = path;
        }

        public String getName() {
            return file.getName();
        }

        public VirtualFileSystem getFileSystem() {
            return files.fileSystem;
        }

        public String getPath() {
            return path;
        }

        public String getUrl() {
            return "file://" + path;
        }

        public boolean isDirectory() {
            return file.isDirectory();
        }

        /**
         * Validity is rechecked against the disk on each call here, while in IDEA a file it has
         * found stays valid until a VFS refresh sees that the file was deleted.
         */
        public boolean isValid() {
            return file.exists();
        }

        public boolean isInLocalFileSystem() {
            return true;
        }

        public VirtualFile getParent() {
            File parent = file.getParentFile();
            return parent != null ? files.local(parent) : null;
        }

        public VirtualFile[] getChildren() {
            File[] children = file.listFiles();
            if (children == null) {
                return EMPTY_ARRAY;
            }
            VirtualFile[] found = new VirtualFile[children.length];
            for (int i = 0; i < children.length; i++) {
                found[i] = files.local(children[i]);
            }
            return found;
        }

        public byte[] contentsToByteArray() throws IOException {
            return java.nio.file.Files.readAllBytes(file.toPath());
        }
    }

    /**
     * An archive's root (an empty name), named like the archive and without a parent, or one of its
     * entries.
     */
    public abstract static class ArchiveEntry extends VirtualFile {
        private final VirtualFiles files;
        private final File archive;
        private final String name;

        public ArchiveEntry(VirtualFiles files, File archive, String name) {
            this.files = files;
            this.archive = archive;
            this.name = name;
        }

        public String getName() {
            return name.length() == 0 ? archive.getName() : name.substring(name.lastIndexOf('/') + 1);
        }

        public VirtualFileSystem getFileSystem() {
            return files.fileSystem;
        }

        public String getPath() {
            return files.local(archive).getPath() + "!/" + name;
        }

        public String getUrl() {
            return "jar://" + getPath();
        }

        public boolean isDirectory() {
            return name.length() == 0 || !children().isEmpty();
        }

        /**
         * As with local files, the archive is read anew on each call rather than kept as a
         * snapshot that only a refresh updates.
         */
        public boolean isValid() {
            return name.length() == 0 ? archive.isFile() : names().contains(name);
        }

        public VirtualFile getParent() {
            return name.length() == 0 ? null : files.entry(archive, name.substring(0, Math.max(0, name.lastIndexOf('/'))));
        }

        public VirtualFile[] getChildren() {
            List<VirtualFile> found = new ArrayList<VirtualFile>();
            for (String child : children()) {
                found.add(files.entry(archive, child));
            }
            return found.toArray(new VirtualFile[found.size()]);
        }

        public byte[] contentsToByteArray() throws IOException {
            ZipFile zipFile = new ZipFile(archive);
            try {
                InputStream in = zipFile.getInputStream(zipFile.getEntry(name));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, read);
                }
                return out.toByteArray();
            } finally {
                zipFile.close();
            }
        }

        private List<String> children() {
            List<String> children = new ArrayList<String>();
            String prefix = name.length() == 0 ? "" : name + "/";
            for (String entry : names()) {
                if (entry.startsWith(prefix) && entry.length() > prefix.length()
                        && entry.indexOf('/', prefix.length()) < 0) {
                    children.add(entry);
                }
            }
            return children;
        }

        /**
         * The names of the archive's entries and of the folders that hold them, without a final
         * slash.
         */
        private Set<String> names() {
            Set<String> names = new LinkedHashSet<String>();
            try {
                ZipFile zipFile = new ZipFile(archive);
                try {
                    Enumeration<? extends ZipEntry> entries = zipFile.entries();
                    while (entries.hasMoreElements()) {
                        String entry = entries.nextElement().getName().replaceFirst("/$", "");
                        for (int slash = entry.indexOf('/'); slash > 0; slash = entry.indexOf('/', slash + 1)) {
                            names.add(entry.substring(0, slash));
                        }
                        names.add(entry);
                    }
                } finally {
                    zipFile.close();
                }
            } catch (IOException e) {
                return names;
            }
            return names;
        }
    }
}
