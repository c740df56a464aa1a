// Stands in for ItemDetailsLookup of androidx.recyclerview:recyclerview-selection (no registry
// serves it): tells the SelectionTracker which item, if any, a touch is over.
package androidx.recyclerview.selection;

import android.view.MotionEvent;

public abstract class ItemDetailsLookup<K> {
    public abstract ItemDetails<K> getItemDetails(MotionEvent e);

    public abstract static class ItemDetails<K> {
        public abstract int getPosition();

        public abstract K getSelectionKey();
    }
}
