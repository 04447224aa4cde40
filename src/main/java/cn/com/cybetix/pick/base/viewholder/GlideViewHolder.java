/*
 * Base view holder for rows that load images with Glide. Subclasses free their images in
 * releaseResources, which GlideRecycleAdapter calls when the holder is recycled.
 */
package cn.com.cybetix.pick.base.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.update.AppContext;

public abstract class GlideViewHolder extends RecyclerView.ViewHolder {

    public GlideViewHolder(View itemView) {
        super(itemView);
    }

    public void clearImages(ImageView... images) {
        if (images == null) {
            return;
        }
        for (ImageView imageView : images) {
            if (imageView != null) {
                // Clearing cancels the view's pending Glide load and frees its image. A null array
                // or null entries are skipped.
                Glide.with(AppContext.instance.getContext()).clear(imageView);
            }
        }
    }

    public abstract void releaseResources();
}
