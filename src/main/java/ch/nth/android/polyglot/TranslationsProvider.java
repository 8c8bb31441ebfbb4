/*
 * Supplies the Polyglot configuration and translation modules looked up by key.
 */
package ch.nth.android.polyglot;

import ch.nth.android.polyglot.model.Module;

public interface TranslationsProvider {

    PolyglotConfig getConfig();
    Module getModule(String key);

}
