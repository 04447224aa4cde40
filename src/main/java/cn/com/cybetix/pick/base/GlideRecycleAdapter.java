/*
 * Base adapter that frees image resources when RecyclerView recycles a holder. Any holder
 * extending GlideViewHolder has releaseResources called after the default recycling step.
 */
package cn.com.cybetix.pick.base;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.cybetix.pick.base.viewholder.GlideViewHolder;

public abstract class GlideRecycleAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    @Override
    public void onViewRecycled(@NonNull VH holder) {
        super.onViewRecycled(holder);
        if (holder instanceof GlideViewHolder) {
            if (holder.itemView != null) {
                ((GlideViewHolder) holder).releaseResources();
            }
        }
    }
}
