/*
 * A collection of modules looked up by name.
 */
package ch.nth.android.polyglot.model;

public interface ModuleSet {

    Module getModule(String name);

}
