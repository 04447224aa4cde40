/*
 * Forwards list-diff results from MyAsyncListDiffer to a RecyclerView adapter as the matching
 * notify calls. It also signals the end of an update batch to adapters that extend
 * BaseDiffAdapter.
 */
package cn.com.cybetix.pick.base;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class MyAdapterListUpdateCallback implements MyAsyncListDiffer.UpdateCallback {
    @NonNull
    private final RecyclerView.Adapter adapter;

    public MyAdapterListUpdateCallback(@NonNull RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onUpdateFinished() {
        // Adapters that are not a BaseDiffAdapter get no end-of-update signal; only the per-range
        // notifications reach them.
        if (adapter instanceof BaseDiffAdapter) {
            ((BaseDiffAdapter) adapter).onDataChanged();
        }

    }

    @Override
    public void onChanged(int position, int count, Object payload) {
        // The payload is passed through so the adapter can do a partial rebind of the changed
        // rows.
        adapter.notifyItemRangeChanged(position, count, payload);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onInserted(int position, int count) {
        adapter.notifyItemRangeInserted(position, count);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onMoved(int fromPosition, int toPosition) {
        adapter.notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRemoved(int position, int count) {
        adapter.notifyItemRangeRemoved(position, count);
    }
}
