/*
 * A named group of translation entries looked up by entry name.
 */
package ch.nth.android.polyglot.model;

public interface Module {

    String getName();
    Entry getEntry(String entryName);

}
