/*
 * Holds a static table from target class to a small converter, filled once in the static block;
 * boxed and primitive classes share one converter. cast returns the value untouched when it is
 * null or already of the type. Otherwise it runs the type's converter and turns a runtime failure
 * or a missing converter into null. hasAdapterFor lets callers check a type first.
 */
package ch.nth.simpleplist.adapter;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Converts the plain Java objects of a plist (String, Boolean, Integer, Long, Double, Date...) to
 * the type a field or an element needs.
 */
public final class TypeAdapters {

    interface TypeAdapter<T> {
        T cast(Object value);
    }

    private static final Map<Class<?>, TypeAdapter<?>> sAdapters = new HashMap<>();

    static {
        TypeAdapter<String> string = new TypeAdapter<String>() {
            @Override
            public String cast(Object value) {
                // Any non-null object becomes its toString text.
                return value.toString();
            }
        };
        TypeAdapter<Boolean> bool = new TypeAdapter<Boolean>() {
            @Override
            public Boolean cast(Object value) {
                // Numbers map by their int value: 2 gives true, 0 gives false, and 0.5 gives false
                // because it truncates to 0.
                if (value instanceof Number) {
                    return ((Number) value).intValue() != 0;
                }
                String text = value.toString().trim();
                // Text is trimmed and the words are matched ignoring case: " Yes " gives true, "0"
                // gives false, and "maybe" gives null.
                return "true".equalsIgnoreCase(text) || "yes".equalsIgnoreCase(text) || "1".equals(text) ? Boolean.TRUE
                        : "false".equalsIgnoreCase(text) || "no".equalsIgnoreCase(text) || "0".equals(text) ? Boolean.FALSE : null;
            }
        };
        TypeAdapter<Integer> integer = new TypeAdapter<Integer>() {
            @Override
            public Integer cast(Object value) {
                // Other numbers are narrowed, so 3.7 gives 3. Text is trimmed and parsed: " 42 "
                // gives 42, and "abc" throws, which cast turns into null.
                return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
            }
        };
        TypeAdapter<Long> longAdapter = new TypeAdapter<Long>() {
            @Override
            public Long cast(Object value) {
                return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
            }
        };
        TypeAdapter<Float> floatAdapter = new TypeAdapter<Float>() {
            @Override
            public Float cast(Object value) {
                return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(value.toString().trim());
            }
        };
        TypeAdapter<Double> doubleAdapter = new TypeAdapter<Double>() {
            @Override
            public Double cast(Object value) {
                return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString().trim());
            }
        };
        TypeAdapter<Date> date = new TypeAdapter<Date>() {
            @Override
            public Date cast(Object value) {
                // A number is taken as milliseconds since the epoch; anything else gives null.
                return value instanceof Number ? new Date(((Number) value).longValue()) : null;
            }
        };
        sAdapters.put(String.class, string);
        sAdapters.put(Boolean.class, bool);
        // Primitive classes need their own keys because isInstance is false for them, so cast
        // always uses the converter; cast("42", int.class) gives Integer 42.
        sAdapters.put(boolean.class, bool);
        sAdapters.put(Integer.class, integer);
        sAdapters.put(int.class, integer);
        sAdapters.put(Long.class, longAdapter);
        sAdapters.put(long.class, longAdapter);
        sAdapters.put(Float.class, floatAdapter);
        sAdapters.put(float.class, floatAdapter);
        sAdapters.put(Double.class, doubleAdapter);
        sAdapters.put(double.class, doubleAdapter);
        sAdapters.put(Date.class, date);
    }

    private TypeAdapters() {
    }

    public static boolean hasAdapterFor(Class<?> type) {
        return sAdapters.containsKey(type);
    }

    /**
     * @return the value as the type, or null if it can't be converted
     */
    public static Object cast(Object value, Class<?> type) {
        // A value already of the type skips conversion, so a String asked for as String comes back
        // as the same object.
        if (value == null || type.isInstance(value)) {
            return value;
        }
        TypeAdapter<?> adapter = sAdapters.get(type);
        try {
            return adapter == null ? null : adapter.cast(value);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
