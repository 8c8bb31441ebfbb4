package ch.nth.simpleplist.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A scalar plist value that fills the field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Property {

    String name();

    /**
     * Dictionary keys, separated by "/", leading from the current root to the one holding name.
     */
    String path() default "";

    boolean required() default true;

    /**
     * A string value is accepted for a boolean or number field.
     */
    boolean stringCompatibility() default false;
}
