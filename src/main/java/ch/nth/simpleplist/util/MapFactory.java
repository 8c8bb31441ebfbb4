package ch.nth.simpleplist.util;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public final class MapFactory {

    /**
     * Factory method that creates an instance of the required map. If the type of the
     * {@link Field field} is instantiable, it is instantiated directly. Otherwise, a matching
     * map implementation is chosen by {@link #getConversion(Field)}.
     *
     * @param field the field
     * @return the map instance
     * @throws Exception
     */
    public static Map getInstance(final Field field) throws Exception {
        Class clazz = field.getType();

        // A declared type that cannot be instantiated, such as the Map interface, is swapped for a
        // concrete class that fits the field.
        if (!TypeUtils.isInstantiable(clazz)) {
            clazz = getConversion(field);
        }

        if (!TypeUtils.isMap(clazz)) {
            throw new InstantiationException(String.format("Type is not a map %s", clazz));
        }

        // A conversion result that is not a Map is rejected before this reflective call.
        return (Map) clazz.newInstance();
    }

    /**
     * Instantiates a map based on the provided {@link Class class}.
     *
     * @param clazz the map class
     */
    public static Map getInstance(final Class clazz) throws Exception {
        if (!TypeUtils.isInstantiable(clazz)) {
            throw new InstantiationException(String.format("Could not instantiate class %s", clazz));
        }

        if (!TypeUtils.isMap(clazz)) {
            throw new InstantiationException(String.format("Type is not a map: %s", clazz));
        }

        return (Map) clazz.newInstance();
    }

    /**
     * Returns the map implementation that can be assigned to the field.
     *
     * @param field the field
     * @return the map implementation
     * @throws Exception
     */
    public static Class getConversion(final Field field) throws Exception {
        Class result;
        final Class clazz = field.getType();

        // Order matters: HashMap is tried first, so a field typed Map gets a HashMap. SortedMap
        // and NavigableMap fail the first two checks and end up with TreeMap.
        if (clazz.isAssignableFrom(HashMap.class)) {
            result = HashMap.class;
        } else if (clazz.isAssignableFrom(LinkedHashMap.class)) {
            result = LinkedHashMap.class;
        } else if (clazz.isAssignableFrom(TreeMap.class)) {
            result = TreeMap.class;
        } else {
            throw new InstantiationException(String.format("Cannot instantiate %s", clazz));
        }

        return result;
    }
}
