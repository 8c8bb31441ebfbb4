/*
 * Gson model for one module: "module" supplies the name and "entries" is read into DmsEntry
 * objects, which BaseModule indexes by name.
 */
package ch.nth.android.polyglot.gson;

import ch.nth.android.polyglot.model.BaseModule;
import ch.nth.android.polyglot.model.Entry;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads data in the following form:
 *
 * "module": "module_group_name"
 * "entries": [...]
 */
public class DmsModule extends BaseModule {

    @SerializedName("module")
    private String mName = "";

    @SerializedName("entries")
    private Set<DmsEntry> mEntries = new HashSet<>();

    @Override
    public String getName() {
        return mName;
    }

    @Override
    protected Collection<? extends Entry> getEntries() {
        // Returned as-is; BaseModule copies it into its name map on the first lookup.
        return mEntries;
    }
}
