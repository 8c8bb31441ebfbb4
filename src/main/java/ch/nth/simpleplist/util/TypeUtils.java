/*
 * Reflection helpers that decide whether a class can be created and what kind of container it is,
 * and then create it.
 */
package ch.nth.simpleplist.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

public final class TypeUtils {

    private TypeUtils() {
    }

    /**
     * Creates an instance through the no-arg constructor, which may be non-public in a
     * package-private class.
     */
    public static <T> T getInstance(Class<T> clazz) throws Exception {
        Constructor<T> constructor = clazz.getDeclaredConstructor();
        // Needed for non-public constructors; without it newInstance throws
        // IllegalAccessException.
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    public static boolean isInstantiable(Class clazz) {
        // These kinds can never be created with new, whatever constructors they have.
        if (clazz.isInterface() || clazz.isPrimitive() || clazz.isArray() || Modifier.isAbstract(clazz.getModifiers())) {
            return false;
        }
        try {
            // Any visibility counts, but a non-static inner class fails here because its
            // constructor takes the outer instance.
            clazz.getDeclaredConstructor();
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    public static boolean isMap(Class clazz) {
        // A sub-interface or implementation, such as HashMap, also counts.
        return Map.class.isAssignableFrom(clazz);
    }

    public static boolean isCollection(Class clazz) {
        return Collection.class.isAssignableFrom(clazz);
    }
}
