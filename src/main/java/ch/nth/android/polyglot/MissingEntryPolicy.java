/*
 * Options for a key missing from the module; defaults to RESOURCE_FALLBACK.
 */
package ch.nth.android.polyglot;

public enum MissingEntryPolicy {
    RESOURCE_FALLBACK,
    NONE;

    public static MissingEntryPolicy getDefault() {
        return RESOURCE_FALLBACK;
    }
}
