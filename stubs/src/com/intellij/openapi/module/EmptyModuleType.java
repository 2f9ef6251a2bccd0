/*
 * Stand-in for IDEA's empty module type, which the OpenAPI's ModuleType creates by name.
 */
package com.intellij.openapi.module;

public class EmptyModuleType extends JavaModuleType {

    public EmptyModuleType() {
        super("EMPTY_MODULE");
    }
}
