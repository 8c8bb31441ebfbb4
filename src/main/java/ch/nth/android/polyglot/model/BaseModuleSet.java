/*
 * Finds a module by name, preferring a case-insensitive exact match and otherwise treating each
 * module's name as a regular expression.
 */
package ch.nth.android.polyglot.model;

import java.util.Collection;
import java.util.regex.Pattern;

public abstract class BaseModuleSet implements ModuleSet {

    @Override
    public Module getModule(String moduleName) {
        final Collection<? extends Module> modules = getModules();
        if (modules == null)
            return null;

        // First pass - look for case-insensitive name matches
        for (Module module : modules) {
            if (module == null)
                continue;

            final String name = module.getName();
            if (name == null)
                continue;

            if (name.equalsIgnoreCase(moduleName))
                return module;
        }

        // Second pass - look for pattern matches
        for (Module module : modules) {
            if (module == null || module.getName() == null)
                continue;

            // The module name is the pattern and must match all of moduleName. For example, a
            // module named "settings_.*" serves "settings_audio" when no module has that exact
            // name. A name that is not a valid regex throws PatternSyntaxException.
            if (Pattern.matches(module.getName(), moduleName))
                return module;
        }

        return null;
    }

    protected abstract Collection<? extends Module> getModules();
}
