/*
 * Stand-in for IntelliJ IDEA (not rebuilt here): IDEA's classes behind the OpenAPI are written in
 * stubs/ with only the members that the plugin and the OpenAPI call. This factory completes such an
 * abstract stand-in class; every member that nobody calls throws UnsupportedOperationException.
 */
package standin;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.dynamic.loading.ClassLoadingStrategy;
import net.bytebuddy.dynamic.scaffold.subclass.ConstructorStrategy;
import net.bytebuddy.implementation.ExceptionMethod;
import net.bytebuddy.matcher.ElementMatchers;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public final class StandIn {
    private static final Map<Class<?>, Class<?>> completed = new HashMap<Class<?>, Class<?>>();

    private StandIn() {
    }

    /**
     * Creates the completed class of type with the constructor that takes as many arguments.
     */
    public static synchronized <T> T make(Class<T> type, Object... args) {
        Class<?> complete = completed.get(type);
        if (complete == null) {
            complete = new ByteBuddy()
                    .subclass(type, ConstructorStrategy.Default.IMITATE_SUPER_CLASS_PUBLIC)
                    .method(ElementMatchers.isAbstract())
                    .intercept(ExceptionMethod.throwing(UnsupportedOperationException.class))
                    .make()
                    .load(type.getClassLoader(), ClassLoadingStrategy.Default.WRAPPER)
                    .getLoaded();
            completed.put(type, complete);
        }
        for (Constructor<?> constructor : complete.getConstructors()) {
            if (constructor.getParameterTypes().length == args.length) {
                try {
                    return type.cast(constructor.newInstance(args));
                } catch (Exception e) {
                    throw new IllegalStateException(type.getName(), e);
                }
            }
        }
        throw new IllegalArgumentException(type.getName());
    }
}
