/*
 * Stand-in for IDEA's tool window manager: registered tool windows, each with its icon and the
 * contents added to it.
 */
package standin;

import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;

import java.awt.BorderLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Keeps tool windows in registration order and ignores canCloseContent.
 */
public abstract class ToolWindows extends ToolWindowManager {
    private final Map<String, ToolWindow> windows = new LinkedHashMap<String, ToolWindow>();

    public ToolWindow registerToolWindow(String id, boolean canCloseContent, ToolWindowAnchor anchor) {
        ToolWindow window = StandIn.make(Window.class, anchor);
        windows.put(id, window);
        return window;
    }

    public void unregisterToolWindow(String id) {
        windows.remove(id);
    }

    public String[] getToolWindowIds() {
        return windows.keySet().toArray(new String[windows.size()]);
    }

    public ToolWindow getToolWindow(String id) {
        return windows.get(id);
    }

    /**
     * A tool window, which is its own content manager and content factory.
     */
    public abstract static class Window implements ToolWindow, ContentManager, ContentFactory {
        private final ToolWindowAnchor anchor;
        private final JPanel component = new JPanel(new BorderLayout());
        private Icon icon;

        public Window(ToolWindowAnchor anchor) {
            this.anchor = anchor;
        }

        public ToolWindowAnchor getAnchor() {
            return anchor;
        }

        public Icon getIcon() {
            return icon;
        }

        public void setIcon(Icon icon) {
            this.icon = icon;
        }

        public JComponent getComponent() {
            return component;
        }

        public ContentManager getContentManager() {
            return this;
        }

        public ContentFactory getFactory() {
            return this;
        }

        /**
         * The display name and lockable flag are dropped, so contents carry no title.
         */
        public Content createContent(JComponent component, String displayName, boolean isLockable) {
            return StandIn.make(Tab.class, component);
        }

        /**
         * Each content goes to the centre of one border layout, replacing the last shown, while
         * IDEA lists several contents as tabs.
         */
        public void addContent(Content content) {
            component.add(content.getComponent());
        }
    }

    /**
     * The content of a tool window.
     */
    public abstract static class Tab implements Content {
        private final JComponent component;

        public Tab(JComponent component) {
            this.component = component;
        }

        public JComponent getComponent() {
            return component;
        }
    }
}
