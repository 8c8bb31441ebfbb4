/*
 * Options for an entry with no usable translation; each getDefault call returns a new EnumSet
 * holding RESOURCE_FALLBACK.
 */
package ch.nth.android.polyglot;

import java.util.EnumSet;
import java.util.Set;

public enum MissingValuePolicy {
    RESOURCE_FALLBACK,
    LANGUAGE_FALLBACK,
    ANY_LANGUAGE,
    NONE;

    public static Set<MissingValuePolicy> getDefault() {
        return EnumSet.of(RESOURCE_FALLBACK);
    }
}
