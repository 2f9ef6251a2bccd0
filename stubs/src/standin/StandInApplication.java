/*
 * Stand-in for IDEA's application: its components and write actions.
 */
package standin;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.vfs.VirtualFileManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Write actions run at once on the caller's thread, without IDEA's write lock.
 */
public abstract class StandInApplication implements Application {
    private final Map<Class<?>, Object> components = new HashMap<Class<?>, Object>();

    public StandInApplication() {
        components.put(FileTypeManager.class, StandIn.make(FileTypes.class));
        components.put(VirtualFileManager.class, StandIn.make(VirtualFiles.class));
    }

    public <T> T getComponent(Class<T> type) {
        return type.cast(components.get(type));
    }

    public void runWriteAction(Runnable action) {
        action.run();
    }
}
