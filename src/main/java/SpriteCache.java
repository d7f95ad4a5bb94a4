// Reference-counted cache for sprite/tileset resources.
//
// Features:
//   - Reference-counted entries: acquire() increments, release() decrements
//   - Entries are dropped when their count reaches zero
//   - Default capacity 10, grows by 5 when all slots are in use
public final class SpriteCache {

    private String[] keys;
    private int[] useCounts;
    private Tileset[] entries;


    public SpriteCache() {
        keys = new String[10];
        useCounts = new int[10];
        entries = new Tileset[10];
    }


    //  Returns a Tileset for the given filename, creating and caching it if needed
    public final Tileset acquire(String filename) throws Exception {

        int slot;


        for(slot = 0; slot < entries.length; slot++) {
            // Entries are matched by filename equality. A hit reuses the same Tileset and adds one
            // to its count.
            if(keys[slot] != null && keys[slot].equals(filename)) {
                useCounts[slot]++;
                return entries[slot];
            }
        }

        slot = -1;
        for(int i = 0; i < entries.length; i++) {
            // A slot is free when its entry is null, as left by release or clear.
            if(entries[i] == null) {
                slot = i;
                break;
            }
        }
        if(slot < 0) {
            // Capacity grows by 5 (10, then 15, then 20), and existing slots keep their indices.
            int oldSize = entries.length;
            String[] newKeys = new String[oldSize + 5];
            int[] newCounts = new int[oldSize + 5];
            Tileset[] newEntries = new Tileset[oldSize + 5];
            for(int i = entries.length; --i >= 0; ) {
                newKeys[i] = keys[i];
                newCounts[i] = useCounts[i];
                newEntries[i] = entries[i];
            }
            keys = newKeys;
            useCounts = newCounts;
            entries = newEntries;
            slot = oldSize;
        }

        // If the Tileset constructor throws, the slot stays empty and no count changes.
        entries[slot] = new Tileset(filename);
        keys[slot] = filename;
        useCounts[slot] = 1;
        return entries[slot];
    }


    //  Decrements reference count; evicts entry when count reaches zero
    public final void release(Tileset entry) {
        for(int i = entries.length; --i >= 0; ) {
            // Entries are matched by identity. A Tileset that is not cached is ignored.
            if(entries[i] == entry) {
                if(--useCounts[i] == 0) {
                    keys[i] = null;
                    entries[i] = null;
                }
            }
        }
    }


    public final void clear() {
        for(int i = entries.length; --i >= 0; ) {
            // This drops every entry whatever its count, so later releases of those Tilesets find
            // no match.
            keys[i] = null;
            entries[i] = null;
            useCounts[i] = 0;
        }
    }
}
