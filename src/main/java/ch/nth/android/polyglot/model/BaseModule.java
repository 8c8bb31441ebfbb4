/*
 * Builds a name-to-entry map from the subclass's entries the first time getEntry is called, then
 * answers every lookup from that map.
 */
package ch.nth.android.polyglot.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseModule implements Module {

    /**
     * Marked transient so Gson neither reads nor writes it.
     */
    private transient Map<String, Entry> mEntryMap;
    private transient boolean mIsOptimized = false;

    @Override
    public Entry getEntry(String key) {
        ensureEntryMap();
        return mEntryMap.get(key);
    }

    private void ensureEntryMap() {
        if (mIsOptimized)
            return;

        // Set before building, so the map is built only once; entries added to the collection
        // later are not seen, and a repeated name keeps the last entry iterated.
        mIsOptimized = true;

        final Collection<? extends Entry> entries = getEntries();
        if (entries == null) {
            mEntryMap = new HashMap<>(4);
            return;
        }

        mEntryMap = new HashMap<>(entries.size());

        for (Entry entry : entries) {
            mEntryMap.put(entry.getName(), entry);
        }
    }

    protected abstract Collection<? extends Entry> getEntries();
}
