// Stands in for ItemKeyProvider of androidx.recyclerview:recyclerview-selection (no registry serves
// it): maps adapter positions to selection keys and back.
package androidx.recyclerview.selection;

public abstract class ItemKeyProvider<K> {
    public static final int SCOPE_MAPPED = 0;

    /** Only SCOPE_MAPPED is offered: every key maps to a position on request. */
    protected ItemKeyProvider(int scope) {
    }

    public abstract K getKey(int position);

    public abstract int getPosition(K key);
}
