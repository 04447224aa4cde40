/*
 * Adapter for the pick detail list, built on BaseDiffAdapter with the activity's tracker.
 * getItemViewType maps a ProfilePickInfo's actMediaType to view type 1 (photo) or 2 (music).
 * createItemViewHolder builds the matching holder, and bindItemViewHolder passes the item to it.
 */
package cn.com.cybetix.pick.app.pick.pickdetail

import android.view.ViewGroup

import app.pick.model.Tracker
import cn.com.cybetix.pick.app.profile.entity.ProfilePickInfo
import cn.com.cybetix.pick.base.BaseDiffAdapter
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder

class PickDetailAdapter(
    tracker: Tracker?
) : BaseDiffAdapter(tracker) {
    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder? {
        // Only types 1 and 2 produce a holder here, and any other type returns null.
        return when (viewType) {
            1 -> {
                PickDetailPhotoViewHolder.create(parent, tracker)
            }
            2 -> {
                PickDetailMusicViewHolder.create(parent, tracker)
            }
            else -> null
        }
    }

    override fun getItemViewType(position: Int): Int {
        val data = getItem(position)
        if(data is ProfilePickInfo){
            val mediaType = data.actMediaType
            // media type 0 is shown as a photo pick, 10 as a music pick
            if(mediaType==0){
                return 1
            }else if(mediaType==10){
                return 2
            }
        }
        // Other items and media types fall back to the base type, e.g. actMediaType 5 gets neither
        // a photo nor a music type.
        return super.getItemViewType(position)
    }

    override fun bindItemViewHolder(holder: BaseViewHolder, position: Int) {
        val item = getItem(position)
        when (holder) {
            is PickDetailPhotoViewHolder -> {
                // An item that is not a ProfilePickInfo is bound as null.
                holder.bindInfo(if (item is ProfilePickInfo) item else null)
            }
            is PickDetailMusicViewHolder -> {
                holder.bindInfo(if (item is ProfilePickInfo) item else null)
            }
        }
    }

    companion object{

    }
}
