package ch.nth.simpleplist.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A plist dictionary whose values, without their keys, fill a Collection field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface QuasiArray {

    String name();

    /**
     * Dictionary keys, separated by "/", leading from the current root to the one holding name.
     */
    String path() default "";

    boolean required() default true;

    /**
     * The element type; Object keeps each element as its plain Java object.
     */
    Class<?> clazz() default Object.class;

    /**
     * Elements are dictionaries read into instances of clazz.
     */
    boolean dictionary() default false;

    /**
     * An element that can't be read fails the whole field instead of being skipped.
     */
    boolean strict() default true;
}
