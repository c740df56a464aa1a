// Stands in for StorageStrategy of androidx.recyclerview:recyclerview-selection (no registry serves
// it): writes a selection of Long keys to a Bundle and reads it back.
package androidx.recyclerview.selection;

import android.os.Bundle;

public abstract class StorageStrategy<K> {
    abstract void save(Bundle state, String key, Selection<K> selection);

    abstract void restore(Bundle state, String key, Selection<K> selection);

    public static StorageStrategy<Long> createLongStorage() {
        return new StorageStrategy<Long>() {
            @Override
            void save(Bundle state, String key, Selection<Long> selection) {
                long[] ids = new long[selection.size()];
                int i = 0;
                for (Long id : selection) ids[i++] = id;
                state.putLongArray(key, ids);
            }

            @Override
            void restore(Bundle state, String key, Selection<Long> selection) {
                long[] ids = state.getLongArray(key);
                if (ids != null) for (long id : ids) selection.keys.add(id);
            }
        };
    }
}
