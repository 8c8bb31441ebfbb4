/*
 * Fills annotated Java objects from a property-list dictionary by reflection. read creates an
 * instance of the requested class, and scan walks the declared fields of that class and each
 * superclass, handing every annotation to the matching process method. Scalar and adapted values
 * come from the shared DdProvider at a Path built from the current root and the annotation's path.
 * Nested dictionaries are scanned with the same provider at a deeper path, while dictionary
 * elements of arrays and quasi collections are read by a fresh traverser rooted at the element
 * itself. Each handler throws PlistParseException when its annotation is required and otherwise
 * prints a message and carries on.
 */
package ch.nth.simpleplist.parser;

import ch.nth.simpleplist.adapter.TypeAdapters;
import ch.nth.simpleplist.annotation.Array;
import ch.nth.simpleplist.annotation.Dictionary;
import ch.nth.simpleplist.annotation.Property;
import ch.nth.simpleplist.annotation.QuasiArray;
import ch.nth.simpleplist.annotation.QuasiMap;
import ch.nth.simpleplist.util.CollectionFactory;
import ch.nth.simpleplist.util.MapFactory;
import ch.nth.simpleplist.util.TypeUtils;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Holds no state besides the provider, so one instance can read several classes against the same
 * source.
 */
class DdTraverser {

    /**
     * Every lookup made by this traverser goes through this provider, which is why array and quasi
     * collection elements are read by a new traverser wrapping the element's own dictionary.
     */
    private final DdProvider mProvider;

    /**
     * Used for array and quasi collection elements: the element's dictionary becomes the root, so
     * paths declared inside the element class start from it.
     */
    DdTraverser(NSDictionary source) {
        this(new DdProvider(source));
    }

    DdTraverser(DdProvider provider) {
        this.mProvider = provider;
    }

    /**
     * Reads from the top of the source: the empty string yields a Path with no segments.
     */
    public <T> T read(Class<T> clazz) throws PlistParseException {
        return read(clazz, new Path(""));
    }

    /**
     * Instantiates clazz through TypeUtils and fills that instance in place; the unchecked cast on
     * return holds because the instance was created from clazz.
     */
    public <T> T read(Class<T> clazz, Path currentRoot) throws PlistParseException {
        Object instance;
        try {
            instance = TypeUtils.getInstance(clazz);
        } catch (Exception e) {
            // Any instantiation failure is reported with the class name only; the original
            // exception is not attached as the cause.
            throw new PlistParseException("Can't instantiate type - " + clazz.getCanonicalName());
        }
        scan(clazz, instance, currentRoot);
        return (T) instance;
    }

    /**
     * Walks from clazz up through each superclass until getSuperclass returns null, so inherited
     * annotated fields are filled too, subclass fields before superclass ones. Only declared
     * fields are read at each level, so private fields are reached and each field is visited once
     * per hierarchy level that declares it.
     */
    public void scan(Class clazz, Object o, Path currentRoot) throws PlistParseException {
        do {
            final Field[] fields = clazz.getDeclaredFields();
            for (final Field field : fields) {
                final Annotation[] annotations = field.getAnnotations();
                for (Annotation annotation : annotations) {
                    scan(field, annotation, o, currentRoot);
                }
            }
            clazz = clazz.getSuperclass();
        } while (clazz != null);
    }

    /**
     * Dispatches on annotation type; annotations other than these five are ignored, and a field
     * carrying several of them is processed once per annotation in the order getAnnotations
     * returns, the last successful write winning.
     */
    public void scan(Field field, Annotation annotation, Object o, Path currentRoot) throws PlistParseException {
        if (annotation instanceof Property) {
            processProperty(field, (Property) annotation, o, currentRoot);
        } else if (annotation instanceof Dictionary) {
            processDictionary(field, (Dictionary) annotation, o, currentRoot);
        } else if (annotation instanceof Array) {
            processArray(field, (Array) annotation, o, currentRoot);
        } else if (annotation instanceof QuasiArray) {
            processQuasiArray(field, (QuasiArray) annotation, o, currentRoot);
        } else if (annotation instanceof QuasiMap) {
            processQuasiMap(field, (QuasiMap) annotation, o, currentRoot);
        }
    }

    /**
     * Picks the provider getter from the field's declared type, testing String, boolean, int,
     * float and double (primitive or boxed) before any TypeAdapter and then plain Object; any
     * other type is unsupported. The value is looked up by the annotation's name under the current
     * root extended by its path.
     */
    public void processProperty(Field field, Property property, Object o, Path currentRoot) throws PlistParseException {
        // Needed before set so private fields can be written.
        field.setAccessible(true);
        if (field.getType() == String.class) {
            try {
                field.set(o, mProvider.getString(property.name(), Path.rootForProperty(property, currentRoot)));
            } catch (PlistParseException parseException) {
                // required decides whether a failed lookup aborts the whole read; for an optional
                // property a message is printed and the field keeps the value it had after
                // instantiation.
                if (property.required()) {
                    throw new PlistParseException("[Property] at " + currentRoot + " for " + property + " " + parseException.getMessage(), parseException);
                } else {
                    System.out.println("Can't process property\n at " + currentRoot + "\n for " + property.name());
                }
            } catch (IllegalArgumentException | IllegalAccessException ignored) {

            }
        } else if (field.getType() == boolean.class || field.getType() == Boolean.class) {
            try {
                // stringCompatibility is passed on to the provider for boolean, int, float and
                // double lookups, but not for String or Object fields.
                field.set(o, mProvider.getBoolean(property.name(), Path.rootForProperty(property, currentRoot), property.stringCompatibility()));
            } catch (PlistParseException parseException) {
                if (property.required()) {
                    throw new PlistParseException("[Property] at " + currentRoot + " for " + property + " " + parseException.getMessage(), parseException);
                } else {
                    System.out.println("Can't process property\n at " + currentRoot + "\n for " + property.name());
                }
            } catch (IllegalArgumentException | IllegalAccessException ignored) {

            }
        } else if (field.getType() == int.class || field.getType() == Integer.class) {
            try {
                field.set(o, mProvider.getInt(property.name(), Path.rootForProperty(property, currentRoot), property.stringCompatibility()));
            } catch (PlistParseException parseException) {
                if (property.required()) {
                    throw new PlistParseException("[Property] at " + currentRoot + " for " + property + " " + parseException.getMessage(), parseException);
                } else {
                    System.out.println("Can't process property\n at " + currentRoot + "\n for " + property.name());
                }
            } catch (IllegalArgumentException | IllegalAccessException ignored) {

            }
        } else if (field.getType() == float.class || field.getType() == Float.class) {
            try {
                field.set(o, mProvider.getFloat(property.name(), Path.rootForProperty(property, currentRoot), property.stringCompatibility()));
            } catch (PlistParseException parseException) {
                if (property.required()) {
                    throw new PlistParseException("[Property] at " + currentRoot + " for " + property + " " + parseException.getMessage(), parseException);
                } else {
                    System.out.println("Can't process property\n at " + currentRoot + "\n for " + property.name());
                }
            } catch (IllegalArgumentException | IllegalAccessException ignored) {

            }
        } else if (field.getType() == double.class || field.getType() == Double.class) {
            try {
                field.set(o, mProvider.getDouble(property.name(), Path.rootForProperty(property, currentRoot), property.stringCompatibility()));
            } catch (PlistParseException parseException) {
                if (property.required()) {
                    throw new PlistParseException("[Property] at " + currentRoot + " for " + property + " " + parseException.getMessage(), parseException);
                } else {
                    System.out.println("Can't process property\n at " + currentRoot + "\n for " + property.name());
                }
            } catch (IllegalArgumentException | IllegalAccessException ignored) {

            }
        } else if (TypeAdapters.hasAdapterFor(field.getType())) {
            try {
                // This branch catches every Exception, so failures from the lookup, from
                // TypeAdapters.cast and from field.set are all handled by the required rule.
                Object value = mProvider.getObject(property.name(), Path.rootForProperty(property, currentRoot));
                Object castValue = TypeAdapters.cast(value, field.getType());
                field.set(o, castValue);
            } catch (Exception e) {
                if (property.required()) {
                    throw new PlistParseException("[Property TypeAdapter failed] at " + currentRoot + " for " + property + " " + e.getMessage(), e);
                } else {
                    System.out.println("Can't process property with TypeAdapters\n at " + currentRoot + "\n for " + property.name());
                }
            }
        } else if (field.getType() == Object.class) {
            try {
                field.set(o, mProvider.getObject(property.name(), Path.rootForProperty(property, currentRoot)));
            } catch (PlistParseException plistParseException) {
                if (property.required()) {
                    throw new PlistParseException("[Property] " + currentRoot + " " + property + " " + plistParseException.getMessage(), plistParseException);
                } else {
                    System.out.println("Can't process property: " + property.name());
                }
            } catch (IllegalArgumentException | IllegalAccessException ignored) {

            }
        } else {
            // Reached for any other field type, such as a collection or a nested class; those are
            // filled only through the other annotations.
            if (property.required()) {
                throw new PlistParseException("[Property] at " + currentRoot + " for " + property + " - unsupported type");
            } else {
                System.out.println("Can't process property (unsupported type): " + property.name());
            }
        }
    }

    /**
     * Maps a nested object to a sub-dictionary in three steps: confirm the dictionary exists,
     * create and assign a new instance of the field type, then scan that instance with the same
     * provider at rootForDictionary. Example: currentRoot [a], path "b", name "c" gives the lookup
     * root [a, b] and the nested scan root [a, b, c].
     */
    public void processDictionary(Field field, Dictionary dictionary, Object o, Path currentRoot) throws PlistParseException {
        Object value = null;
        try {
            // The returned dictionary is not kept: the call only confirms presence, and the nested
            // fields are later looked up by path through the same provider.
            mProvider.getDictionary(dictionary.name(), Path.rootForProperty(dictionary, currentRoot));
            // Instantiation happens only after the presence check succeeds, so a missing optional
            // dictionary leaves the field untouched.
            value = TypeUtils.getInstance(field.getType());
            field.setAccessible(true);
            field.set(o, value);
        } catch (PlistParseException plistParseException) {
            if (dictionary.required()) {
                throw new PlistParseException("[Dictionary Missing] at " + currentRoot + " for " + dictionary + " " + plistParseException.getMessage(), plistParseException);
            } else {
                System.out.println("[Dictionary Missing]\n at " + currentRoot + "\n for " + dictionary + " " + plistParseException.getMessage());
            }
        } catch (Exception e) {
            if (dictionary.required()) {
                throw new PlistParseException("Can't process dictionary at " + dictionary.name() + ", info: " + e.getMessage(), e);
            } else {
                System.out.println("Can't process dictionary\n at " + currentRoot + "\n for " + dictionary.name() + ", info: " + e.getMessage());
            }
        }
        // value is still null when either step above failed for an optional dictionary, which
        // skips the nested scan.
        if (value != null) {
            try {
                // The instance is already on the field, so if an optional nested scan fails the
                // field keeps a partly filled object.
                scan(field.getType(), value, Path.rootForDictionary(dictionary, currentRoot));
            } catch (PlistParseException plistParseException) {
                if (dictionary.required()) {
                    throw new PlistParseException("[Dictionary Parsing Error] at " + currentRoot + " for " + dictionary + " " + plistParseException.getMessage(), plistParseException);
                } else {
                    System.out.println("[Dictionary Parsing Error]\n at " + currentRoot + "\n for " + dictionary + " " + plistParseException.getMessage());
                }
            }
        }
    }

    /**
     * Builds a collection from an array: elements become nested objects when dictionary() is set
     * and clazz is not Object, are converted through TypeAdapters when only clazz is set, and are
     * stored as plain Java objects when clazz is Object. The field is assigned only after every
     * element has been handled, so an aborted loop leaves it unchanged.
     */
    public void processArray(Field field, Array array, Object o, Path currentRoot) throws PlistParseException {
        field.setAccessible(true);
        Path finalPath = Path.rootForProperty(array, currentRoot);
        try {
            // Presence check only; its result is discarded and the array is fetched again below.
            mProvider.getArray(array.name(), finalPath);
        } catch (PlistParseException e) {
            if (array.required()) {
                throw new PlistParseException("[Array Missing] at " + currentRoot + " for " + array + " " + e.getMessage(), e);
            } else {
                System.out.println("[Array Missing]\n at " + currentRoot + "\n for " + array + " " + e.getMessage());
            }
        }
        try {
            // The concrete collection comes from CollectionFactory, chosen from the field itself.
            Collection collection = CollectionFactory.getInstance(field);
            NSArray nsArray = mProvider.getArray(array.name(), finalPath);
            Class clazz = array.clazz();
            for (int i = 0; i < nsArray.count(); ++i) {
                if (array.dictionary() && clazz != Object.class) {
                    NSObject nsObject = nsArray.objectAtIndex(i);
                    if (nsObject instanceof NSDictionary) {
                        NSDictionary dict = (NSDictionary) nsObject;
                        // Each dictionary element gets its own traverser rooted at that element,
                        // so paths in clazz are relative to the element rather than to the outer
                        // source.
                        DdTraverser traverser = new DdTraverser(dict);
                        Object el = traverser.read(clazz, new Path(""));
                        collection.add(el);
                    } else {
                        // strict applies per element: throwing here aborts the whole loop, and the
                        // catch below turns that into an error only when the array is also
                        // required. Example: strict but optional, a non-dictionary element at
                        // index 2 stops the loop, the field stays unset and one message is
                        // printed.
                        if (array.strict()) {
                            throw new PlistParseException("Array element #" + i + " at " + currentRoot + " for label " + array.name() + " is not a dictionary!");
                        } else {
                            System.out.println("[Skipping non-strict Array Element #" + i + " (not a dictionary)]\n at " + currentRoot + "\n for " + array);
                        }
                    }
                } else if (clazz != Object.class) {
                    // A null result from TypeAdapters.cast counts as a failed conversion, so such
                    // an element is rejected or skipped by the same strict rule.
                    Object castValue = TypeAdapters.cast(nsArray.objectAtIndex(i).toJavaObject(), clazz);
                    if (castValue != null) {
                        collection.add(castValue);
                    } else {
                        if (array.strict()) {
                            throw new PlistParseException("[Array Parse Error - can't cast element #" + i + "] at " + currentRoot + " for " + array);
                        } else {
                            System.out.println("[Skipping non-strict Array Element #" + i + " (can't cast)]\n at " + currentRoot + "\n for " + array);
                        }
                    }
                } else {
                    // With clazz Object, elements are added exactly as toJavaObject returns them,
                    // whatever their type.
                    collection.add(nsArray.objectAtIndex(i).toJavaObject());
                }
            }

            // Reached only when every element was added or skipped.
            field.set(o, collection);

        } catch (PlistParseException arrayPlistParseException) {
            if (array.required()) {
                throw new PlistParseException("[Array Parse Error] at " + currentRoot + " for " + array + " " + arrayPlistParseException.getMessage(), arrayPlistParseException);
            } else {
                System.out.println("[Array Parse Error]\n at " + currentRoot + "\n for " + array + " " + arrayPlistParseException.getMessage());
            }
        } catch (Exception e) {
            if (array.required()) {
                throw new PlistParseException("Can't process array: " + array.name() + " ; info: " + e.getMessage(), e);
            } else {
                System.out.println("Can't process array\n for " + array.name() + " ; info: " + e.getMessage());
            }
        }
    }

    /**
     * Like processArray, but the source is a dictionary whose values become collection elements
     * while their keys are dropped. Values are visited in keySet order, so element order follows
     * the dictionary's key iteration.
     */
    public void processQuasiArray(Field field, QuasiArray array, Object o, Path currentRoot) throws PlistParseException {
        field.setAccessible(true);
        Path finalPath = Path.rootForProperty(array, currentRoot);
        try {
            mProvider.getDictionary(array.name(), finalPath);
        } catch (PlistParseException e) {
            if (array.required()) {
                throw new PlistParseException("[QuasiArray Missing] " + currentRoot + " " + array + " " + e.getMessage(), e);
            } else {
                System.out.println("[QuasiArray Missing] " + currentRoot + " " + array + " " + e.getMessage());
            }
        }
        try {
            Collection collection = CollectionFactory.getInstance(field);
            NSDictionary dictionary = mProvider.getDictionary(array.name(), finalPath);
            Set<String> keys = dictionary.keySet();
            for (String key : keys) {
                NSObject val = dictionary.objectForKey(key);
                // Per-value try: when strict, any failure is rethrown and aborts the collection,
                // otherwise only that value is skipped. The strict throws inside land here first
                // and are rethrown unchanged, so the outer catch then applies the required rule.
                try {
                    Class clazz = array.clazz();
                    if (array.dictionary() && clazz != Object.class) {
                        if (val instanceof NSDictionary) {
                            NSDictionary dict = (NSDictionary) val;
                            DdTraverser traverser = new DdTraverser(dict);
                            Object el = traverser.read(clazz, new Path(""));
                            collection.add(el);
                        } else {
                            if (array.strict()) {
                                throw new PlistParseException("QuasiArray element '" + key + "' is not a dictionary!" + " at " + currentRoot + " for " + array);
                            } else {
                                System.out.println("[Skipping non-strict QuasiArray Element '" + key + "' (not a dictionary)]\n at " + currentRoot + "\n for " + array);
                            }
                        }
                    } else if (clazz != Object.class) {
                        // toJavaObject and cast both run inside the per-value try, so an exception
                        // from either is handled by the strict rule for that key.
                        Object javaObject = val.toJavaObject();
                        Object castValue = TypeAdapters.cast(javaObject, clazz);
                        if (castValue != null) {
                            collection.add(castValue);
                        } else {
                            if (array.strict()) {
                                throw new PlistParseException("[QuasiArray Parse Error - can't cast element '" + key + "'] at " + currentRoot + " for " + array);
                            } else {
                                System.out.println("[Skipping non-strict QuasiArray Element '" + key + "' (can't cast)]\n at " + currentRoot + "\n for " + array);
                            }
                        }
                    } else {
                        collection.add(val.toJavaObject());
                    }
                } catch (Exception e) {
                    if (array.strict()) {
                        throw e;
                    } else {
                        System.out.println("[Skipping non-strict QuasiArray Element]\n at " + currentRoot + "\n for " + array + " " + e.getMessage());
                    }
                }
            }
            // Assigned only after all values are processed, so an aborted loop leaves the field
            // unchanged.
            field.set(o, collection);

        } catch (PlistParseException arrayPlistParseException) {
            if (array.required()) {
                throw new PlistParseException("[QuasiArray Parse Error] " + currentRoot + " " + array + " " + arrayPlistParseException.getMessage(), arrayPlistParseException);
            } else {
                System.out.println("[QuasiArray Parse Error]\n at " + currentRoot + "\n for " + array + " " + arrayPlistParseException.getMessage());
            }
        } catch (Exception e) {
            if (array.required()) {
                throw new PlistParseException("Can't process QuasiArray: " + array.name() + " ; info: " + e.getMessage(), e);
            } else {
                System.out.println("Can't process QuasiArray: " + array.name() + " ; info: " + e.getMessage());
            }
        }
    }

    /**
     * Same three branches as processQuasiArray, but keeps the keys: each dictionary key maps to
     * its converted value in a Map from MapFactory. A skipped value leaves its key absent rather
     * than mapped to null.
     */
    public void processQuasiMap(Field field, QuasiMap array, Object o, Path currentRoot) throws PlistParseException {
        field.setAccessible(true);
        Path finalPath = Path.rootForProperty(array, currentRoot);
        try {
            mProvider.getDictionary(array.name(), finalPath);
        } catch (PlistParseException e) {
            if (array.required()) {
                throw new PlistParseException("[QuasiMap Missing] at " + currentRoot + " for " + array + " " + e.getMessage(), e);
            } else {
                System.out.println("[QuasiMap Missing]\n at " + currentRoot + "\n for " + array + " " + e.getMessage());
            }
        }
        try {
            Map map = MapFactory.getInstance(field);
            NSDictionary dictionary = mProvider.getDictionary(array.name(), finalPath);
            Set<String> keys = dictionary.keySet();
            for (String key : keys) {
                NSObject val = dictionary.objectForKey(key);
                try {
                    Class clazz = array.clazz();
                    if (array.dictionary() && clazz != Object.class) {
                        if (val instanceof NSDictionary) {
                            NSDictionary dict = (NSDictionary) val;
                            DdTraverser traverser = new DdTraverser(dict);
                            Object el = traverser.read(clazz, new Path(""));
                            // Keys are copied unchanged, so the map's keys are the dictionary's
                            // keys minus any skipped entries.
                            map.put(key, el);
                        } else {
                            if (array.strict()) {
                                throw new PlistParseException("QuasiMap element '" + key + "' is not a dictionary!");
                            } else {
                                System.out.println("[Skipping non-strict QuasiMap Element (not a dictionary)]\n at " + currentRoot + "\n for " + array);
                            }
                        }
                    } else if (clazz != Object.class) {
                        Object javaObject = val.toJavaObject();
                        Object castValue = TypeAdapters.cast(javaObject, clazz);
                        if (castValue != null) {
                            map.put(key, castValue);
                        } else {
                            if (array.strict()) {
                                throw new PlistParseException("[QuasiMap Parse Error - can't cast value] at " + currentRoot + " for " + array);
                            } else {
                                System.out.println("[Skipping non-strict QuasiMap Element (can't cast)]\n at " + currentRoot + "\n for " + array);
                            }
                        }
                    } else {
                        map.put(key, val.toJavaObject());
                    }
                } catch (Exception e) {
                    // Rethrowing lets the outer catch decide by required, so a strict but optional
                    // map is left unset with one message printed.
                    if (array.strict()) {
                        throw e;
                    } else {
                        System.out.println("[Skipping non-strict QuasiMap Element]\n at " + currentRoot + "\n for " + array + " " + e.getMessage());
                    }
                }
            }
            // Reached only when every entry was put or skipped.
            field.set(o, map);

        } catch (PlistParseException arrayPlistParseException) {
            if (array.required()) {
                throw new PlistParseException("[QuasiMap Parse Error] at " + currentRoot + " for " + array + " " + arrayPlistParseException.getMessage(), arrayPlistParseException);
            } else {
                System.out.println("[QuasiMap Parse Error]\n at " + currentRoot + "\n for " + array + " " + arrayPlistParseException.getMessage());
            }
        } catch (Exception e) {
            if (array.required()) {
                throw new PlistParseException("Can't process QuasiMap for " + array.name() + " ; info: " + e.getMessage(), e);
            } else {
                System.out.println("Can't process QuasiMap for " + array.name() + " ; info: " + e.getMessage());
            }
        }
    }
}
