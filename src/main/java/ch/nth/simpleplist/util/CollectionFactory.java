package ch.nth.simpleplist.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.TreeSet;

/**
 * The collection counterpart of {@link MapFactory}.
 */
public final class CollectionFactory {

    /**
     * Instantiates the field's type if it can, otherwise the implementation that
     * {@link #getConversion(Field)} chooses.
     */
    public static Collection getInstance(final Field field) throws Exception {
        Class clazz = field.getType();
        if (!TypeUtils.isInstantiable(clazz)) {
            clazz = getConversion(field);
        }
        return getInstance(clazz);
    }

    public static Collection getInstance(final Class clazz) throws Exception {
        if (!TypeUtils.isInstantiable(clazz)) {
            throw new InstantiationException(String.format("Could not instantiate class %s", clazz));
        }
        if (!TypeUtils.isCollection(clazz)) {
            throw new InstantiationException(String.format("Type is not a collection: %s", clazz));
        }
        return (Collection) clazz.newInstance();
    }

    /**
     * A field typed List or Collection gets an ArrayList, Set a HashSet, SortedSet a TreeSet.
     */
    public static Class getConversion(final Field field) throws Exception {
        final Class clazz = field.getType();
        if (clazz.isAssignableFrom(ArrayList.class)) {
            return ArrayList.class;
        } else if (clazz.isAssignableFrom(HashSet.class)) {
            return HashSet.class;
        } else if (clazz.isAssignableFrom(TreeSet.class)) {
            return TreeSet.class;
        } else if (clazz.isAssignableFrom(LinkedList.class)) {
            return LinkedList.class;
        }
        throw new InstantiationException(String.format("Cannot instantiate %s", clazz));
    }
}
