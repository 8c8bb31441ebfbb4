/*
 * Gson model for the top-level document, whose "data" array holds the DmsModule objects that
 * BaseModuleSet searches by name.
 */
package ch.nth.android.polyglot.gson;

import ch.nth.android.polyglot.model.BaseModuleSet;
import ch.nth.android.polyglot.model.Module;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class DmsModuleSet extends BaseModuleSet {

    @SerializedName("data")
    private Set<DmsModule> mModules = new HashSet<>(4);

    @Override
    protected Collection<? extends Module> getModules() {
        return mModules;
    }
}
