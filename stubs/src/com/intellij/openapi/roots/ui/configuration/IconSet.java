/*
 * Stand-in for IDEA's IconSet (IDEA itself is not part of the OpenAPI): the folder icons that the
 * plugin asks for by reflection. The icons are blank placeholders in stubs/resources.
 */
package com.intellij.openapi.roots.ui.configuration;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public class IconSet {

    public static Icon getSourceFolderIcon(boolean isTestSource) {
        return IconLoader.getIcon(isTestSource ? "/nodes/testSourceFolder.png" : "/nodes/sourceFolder.png");
    }

    public static Icon getSourceRootIcon(boolean isTestSource) {
        return IconLoader.getIcon(isTestSource ? "/modules/testRoot.png" : "/modules/sourceRoot.png");
    }

    public static Icon getExcludeIcon() {
        return IconLoader.getIcon("/modules/excludeRoot.png");
    }
}
