// Stands in for SelectionTracker of androidx.recyclerview:recyclerview-selection (no registry serves
// it): keeps the selected keys, selects the item under a long press and toggles tapped items while
// anything is selected (found through the ItemDetailsLookup; a toggling tap doesn't reach the row),
// asks the SelectionPredicate, redraws changed rows, notifies observers and saves the selection in a
// Bundle.
package androidx.recyclerview.selection;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;

public class SelectionTracker<K> {
    private final Selection<K> selection = new Selection<>();
    private final List<SelectionObserver<K>> observers = new ArrayList<>();
    private final String stateKey;
    private final RecyclerView recyclerView;
    private final ItemKeyProvider<K> keyProvider;
    private final ItemDetailsLookup<K> detailsLookup;
    private final StorageStrategy<K> storage;
    /**
     * Stays null until withSelectionPredicate sets it, yet select, deselect, setItemsSelected and
     * touch handling all ask it; the library's Builder starts with a predicate that allows any
     * selection.
     */
    private SelectionPredicate<K> predicate;

    private SelectionTracker(String selectionId, RecyclerView recyclerView, ItemKeyProvider<K> keyProvider,
            ItemDetailsLookup<K> detailsLookup, StorageStrategy<K> storage) {
        this.stateKey = "androidx.recyclerview.selection:" + selectionId;
        this.recyclerView = recyclerView;
        this.keyProvider = keyProvider;
        this.detailsLookup = detailsLookup;
        this.storage = storage;
        GestureDetector gestures = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                K key = touched(e);
                if (key != null) select(key);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                K key = selection.isEmpty() ? null : touched(e);
                return key != null && (isSelected(key) ? deselect(key) : select(key));
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // A tap the tracker toggled is kept from the row, so its own click can't toggle again.
                return gestures.onTouchEvent(e) && e.getActionMasked() == MotionEvent.ACTION_UP;
            }
        });
    }

    /** The key of the item under the touch, if the predicate lets that position change state. */
    private K touched(MotionEvent e) {
        ItemDetailsLookup.ItemDetails<K> item = detailsLookup.getItemDetails(e);
        K key = item == null ? null : item.getSelectionKey();
        return key != null && predicate.canSetStateAtPosition(item.getPosition(), !isSelected(key)) ? key : null;
    }

    public Selection<K> getSelection() {
        return selection;
    }

    public boolean isSelected(K key) {
        return key != null && selection.contains(key);
    }

    public boolean select(K key) {
        if (isSelected(key) || !predicate.canSetStateForKey(key, true)) return false;
        if (!predicate.canSelectMultiple()) {
            for (K other : new ArrayList<>(selection.keys)) change(other, false);
        }
        change(key, true);
        notifySelectionChanged();
        return true;
    }

    public boolean deselect(K key) {
        if (!isSelected(key) || !predicate.canSetStateForKey(key, false)) return false;
        change(key, false);
        notifySelectionChanged();
        return true;
    }

    public boolean setItemsSelected(Iterable<K> keys, boolean selected) {
        boolean changed = false;
        for (K key : keys) {
            if (isSelected(key) != selected && predicate.canSetStateForKey(key, selected)) {
                change(key, selected);
                changed = true;
            }
        }
        if (changed) notifySelectionChanged();
        return changed;
    }

    public void addObserver(SelectionObserver<K> observer) {
        observers.add(observer);
    }

    public void onSaveInstanceState(Bundle state) {
        storage.save(state, stateKey, selection);
    }

    public void onRestoreInstanceState(Bundle state) {
        if (state == null) return;
        storage.restore(state, stateKey, selection);
        // Observers hear of a restore through onSelectionChanged; the library calls
        // onSelectionRestored for this.
        notifySelectionChanged();
    }

    /** Changes one key and redraws its row, if it is laid out and no layout is running. */
    private void change(K key, boolean selected) {
        if (selected) selection.keys.add(key); else selection.keys.remove(key);
        int position = keyProvider.getPosition(key);
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (position != RecyclerView.NO_POSITION && adapter != null && !recyclerView.isComputingLayout()) {
            // Passes no payload, so the row is fully rebound; the library passes
            // SELECTION_CHANGED_MARKER as the payload.
            adapter.notifyItemChanged(position);
        }
    }

    private void notifySelectionChanged() {
        for (SelectionObserver<K> observer : new ArrayList<>(observers)) observer.onSelectionChanged();
    }

    public abstract static class SelectionPredicate<K> {
        public abstract boolean canSetStateForKey(K key, boolean nextState);

        public abstract boolean canSetStateAtPosition(int position, boolean nextState);

        public abstract boolean canSelectMultiple();
    }

    /**
     * Only onSelectionChanged is offered, called once per change; the library also calls
     * onItemStateChanged for each key.
     */
    public abstract static class SelectionObserver<K> {
        public void onSelectionChanged() {
        }
    }

    public static final class Builder<K> {
        private final SelectionTracker<K> tracker;

        public Builder(String selectionId, RecyclerView recyclerView, ItemKeyProvider<K> keyProvider,
                ItemDetailsLookup<K> detailsLookup, StorageStrategy<K> storage) {
            tracker = new SelectionTracker<>(selectionId, recyclerView, keyProvider, detailsLookup, storage);
        }

        public Builder<K> withSelectionPredicate(SelectionPredicate<K> predicate) {
            tracker.predicate = predicate;
            return this;
        }

        public SelectionTracker<K> build() {
            return tracker;
        }
    }
}
