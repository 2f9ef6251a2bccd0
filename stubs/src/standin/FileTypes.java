/*
 * Stand-in for IDEA's file type manager: a small table of types by extension, one instance per type.
 */
package standin;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

/**
 * Types a file only by the text after its last dot; IDEA also matches whole file names and
 * patterns.
 */
public abstract class FileTypes extends FileTypeManager {
    private final Map<String, FileType> byName = new HashMap<String, FileType>();
    private final Map<String, FileType> byExtension = new HashMap<String, FileType>();
    private final FileType unknown = type("UNKNOWN", IconLoader.getIcon("/fileTypes/unknown.png"));

    public FileTypes() {
        FileType text = type("PLAIN_TEXT", IconLoader.getIcon("/fileTypes/text.png"));
        FileType archive = type("ARCHIVE", IconLoader.getIcon("/fileTypes/archive.png"));
        // Java and XML files get the plain-text type here, whereas IDEA gives them their own Java
        // and XML types.
        for (String extension : new String[] {"txt", "java", "xml", "iml"}) {
            byExtension.put(extension, text);
        }
        byExtension.put("zip", archive);
        byExtension.put("jar", archive);
    }

    private FileType type(String name, Icon icon) {
        FileType type = StandIn.make(Type.class, name, icon);
        byName.put(name, type);
        return type;
    }

    public FileType getStdFileType(String name) {
        return byName.get(name);
    }

    public FileType getFileTypeByExtension(String extension) {
        FileType type = byExtension.get(extension.toLowerCase());
        return type != null ? type : unknown;
    }

    public FileType getFileTypeByFileName(String name) {
        int dot = name.lastIndexOf('.');
        return getFileTypeByExtension(dot < 0 ? "" : name.substring(dot + 1));
    }

    public FileType getFileTypeByFile(VirtualFile file) {
        return getFileTypeByFileName(file.getName());
    }

    /**
     * IDEA asks the user to associate an unknown type; the stand-in leaves it unknown.
     */
    public FileType getKnownFileTypeOrAssociate(VirtualFile file) {
        return getFileTypeByFile(file);
    }

    public abstract static class Type implements FileType {
        private final String name;
        private final Icon icon;

        public Type(String name, Icon icon) {
            this.name = name;
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        public Icon getIcon() {
            return icon;
        }
    }
}
