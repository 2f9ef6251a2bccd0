/*
 * Stand-in for the JDK 8 class that JDK 17 lacks: the OpenAPI's IconLoader and ImageLoader call
 * getCallerClass(int) to find the class whose resources an icon path is resolved against. The JVM
 * gets it with --patch-module jdk.unsupported=<folder holding only this package>.
 */
package sun.reflect;

public class Reflection {

    private static final class Stack extends SecurityManager {
        Class[] classes() {
            return getClassContext();
        }
    }

    /**
     * 0 is this class, 1 the class that calls this method, 2 its caller, and so on.
     */
    public static Class getCallerClass(int depth) {
        // classes()[0] is Stack, [1] this class.
        Class[] classes = new Stack().classes();
        return depth + 1 < classes.length ? classes[depth + 1] : null;
    }
}
