/*
 * A named translation with per-language lookup and an any-language fallback.
 */
package ch.nth.android.polyglot.model;

public interface Entry {

    String getName();

    String getTranslation(String language);
    String getAnyTranslation();

}
