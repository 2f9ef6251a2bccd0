/*
 * Stand-in for IDEA's Java module type, which the OpenAPI's ModuleType creates by name.
 */
package com.intellij.openapi.module;

import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public class JavaModuleType extends ModuleType {

    public JavaModuleType() {
        this("JAVA_MODULE");
    }

    protected JavaModuleType(String id) {
        super(id);
    }

    /**
     * Throws in this stub, unlike IDEA, whose Java module type returns a module builder.
     */
    public ModuleBuilder createModuleBuilder() {
        throw new UnsupportedOperationException();
    }

    public String getName() {
        return getId();
    }

    public String getDescription() {
        return getId();
    }

    public Icon getBigIcon() {
        throw new UnsupportedOperationException();
    }

    public Icon getNodeIcon(boolean isOpened) {
        return IconLoader.getIcon("/nodes/ModuleClosed.png");
    }
}
