/*
 * Process-wide singleton holding a list of CacheEntry objects, looked up by position or by name.
 */
package app.skilltree.cache;

import java.util.ArrayList;
import java.util.List;

public class CacheManager {

    public static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }


    public List<CacheEntry> entries = new ArrayList<>();

    public void setEntries(List<CacheEntry> entries) {
        this.entries = entries;
    }

    public void updateEntry(CacheEntry entry) {
        // entry.id is the list position to replace, so it must lie from 0 to size minus one or set
        // throws IndexOutOfBoundsException.
        this.entries.set(entry.id, entry);
    }

    public CacheEntry getEntry(int id) {

        for(int i=0; i<entries.size(); i++) {
            // Returns the entry at position id, or null when id is negative or past the end.
            if(id == i) {
                return entries.get(i);
            }
        }
        return null;
    }

    public CacheEntry getEntryByName(String name) {

        for(int i=0; i<entries.size(); i++) {
            // The first match wins; a null name throws here.
            if(name.equals(entries.get(i).name)) {
                return entries.get(i);
            }
        }
        return null;
    }

}
