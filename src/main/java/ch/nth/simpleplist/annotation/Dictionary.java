package ch.nth.simpleplist.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A nested plist dictionary read into an instance of the field's type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Dictionary {

    String name();

    /**
     * Dictionary keys, separated by "/", leading from the current root to the one holding name.
     */
    String path() default "";

    boolean required() default true;
}
