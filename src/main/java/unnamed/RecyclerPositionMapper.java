/*
 * Maps between adapter positions and stable item ids for a RecyclerView. getKey reads the
 * adapter's item id, and getPosition finds the bound view holder for that id.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerPositionMapper extends ItemKeyProvider {

    public final RecyclerView recyclerView;

    public RecyclerPositionMapper(RecyclerView recyclerView) {
        super(0);
        Intrinsics.checkParameterIsNotNull(recyclerView, "recyclerView");
        this.recyclerView = recyclerView;
    }

    @Override
    public int getPosition(Object key) {
        // The key must be a Number; anything else throws ClassCastException.
        return getPositionForItemId(((Number) key).longValue());
    }

    @Override
    public Long getKey(int position) {
        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
        // With no adapter attached there is no key, so null is returned.
        Long valueOf = adapter != null ? Long.valueOf(adapter.getItemId(position)) : null;
        if (valueOf != null) {
            return Long.valueOf(valueOf.longValue());
        }
        return null;
    }

    public int getPositionForItemId(long itemId) {
        RecyclerView.ViewHolder viewHolder = this.recyclerView.findViewHolderForItemId(itemId);
        if (viewHolder != null) {
            return viewHolder.getLayoutPosition();
        }
        // Returns -1 when no view holder is currently bound for the id.
        return -1;
    }
}
