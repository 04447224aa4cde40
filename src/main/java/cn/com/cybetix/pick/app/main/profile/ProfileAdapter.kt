/*
 * Shows a profile list that mixes user info, photo picks, music picks and an empty placeholder.
 * getItemViewType maps each item to a numeric code. createItemViewHolder builds the matching
 * holder for that code, and bindItemViewHolder casts the item and hands it to that holder.
 * removePickById edits a copy of the data and commits it through setData, inserting the
 * placeholder once no pick remains. getItemCount never reports zero, so getDataCount gives the
 * real size.
 */
package cn.com.cybetix.pick.app.main.profile

import android.view.ViewGroup

import cn.com.cybetix.pick.app.account.entity.UserInfo
import cn.com.cybetix.pick.app.main.profile.viewholder.ProfileDataViewHolder
import cn.com.cybetix.pick.app.main.profile.viewholder.ProfileEmptyViewHolder
import cn.com.cybetix.pick.app.main.profile.viewholder.ProfilePickMusicViewHolder
import cn.com.cybetix.pick.app.main.profile.viewholder.ProfilePickPhotoViewHolder
import cn.com.cybetix.pick.app.profile.entity.ProfilePickInfo
import cn.com.cybetix.pick.base.BaseDiffAdapter
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder

import app.account.callback.UserInfoCallback
import app.account.wrapper.UserProfileWrapper as UserInfoHolder
import app.pick.model.Tracker as PageTracker

class ProfileAdapter(pageTracker: PageTracker?, private val updateListener: UserInfoCallback) :
    BaseDiffAdapter(pageTracker) {


    /**
     * One shared instance is reused each time a placeholder is needed. Its userInfo stays mutable
     * and can be changed in place.
     */
    var emptyItem = EmptyItem(null)
        private set

    class EmptyItem(var userInfo: UserInfo?) {

    }


    // Removes the pick with the given id and shows the empty item once no picks remain
    fun removePickById(id: Long) {
        // Changes are made on a copy and applied through setData instead of mutating the adapter's
        // list directly.
        val copy = getDataCopy()
        for (item in copy) {
            if (item is ProfilePickInfo) {
                if (item.pickInfo?.pickId==id){
                    copy.remove(item)
                    // Only the first pick with a matching pickId is removed. Breaking right away
                    // also keeps the loop from advancing its iterator after the list has changed.
                    break
                }
            }
        }
        // For example, removing the only pick from [userInfo, pick] yields [userInfo, emptyItem].
        // The inner check stops a second placeholder being added when one already exists.
        if (copy.none { it is ProfilePickInfo }) {
            if (copy.none { it is EmptyItem }) {
                copy.add(emptyItem)
            }
        }
        setData(copy)
    }


    /**
     * Returns the true data size, without the extra row that getItemCount reports for an empty
     * list.
     */
    fun getDataCount():Int{
        return super.getItemCount()
    }

    override fun getItemCount(): Int {

        // An empty data list still reports one row.
        if (super.getItemCount()==0){

            return 1
        }

        return super.getItemCount()

    }


    /**
     * These codes must match the cases in createItemViewHolder: 1 user info, 2 photo pick
     * (actMediaType 0), 3 music pick (actMediaType 10), 10 empty item.
     */
    override fun getItemViewType(position: Int): Int {
        // Picks with any actMediaType other than 0 or 10, and items of any other type, fall back
        // to the base view type.
        return when (val item = getItem(position)) {
            is UserInfoHolder -> {
                1
            }
            is ProfilePickInfo -> {
                when (item.actMediaType) {
                    0 -> {//pick照片
                        2
                    }
                    10 -> { //pick音乐
                        3
                    }
                    else -> {
                        super.getItemViewType(position)
                    }
                }
            }
            is EmptyItem -> {
                10
            }
            else -> {
                super.getItemViewType(position)
            }
        }
    }

    /**
     * Returns null for every code not listed, including the base codes produced by the fallbacks
     * in getItemViewType.
     */
    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder? {
        return when (viewType) {
            1 -> {
                ProfileDataViewHolder.create(
                    parent,
                    tracker,
                    updateListener
                )
            }
            2 -> {
                ProfilePickPhotoViewHolder.create(
                    parent,
                    tracker
                )
            }
            3 -> {
                ProfilePickMusicViewHolder.create(
                    parent,
                    tracker
                )
            }
            10 -> {
                ProfileEmptyViewHolder.create(
                    parent,
                    tracker
                )
            }
            else -> {
                null
            }
        }
    }


    /**
     * The base binding runs first. Each as? cast yields null when the item does not match the
     * holder's expected type, so the holder receives null instead of a crash.
     */
    override fun bindItemViewHolder(holder: BaseViewHolder, position: Int) {
        super.bindItemViewHolder(holder, position)
        val item = getItem(position)
        if (holder is ProfileDataViewHolder) {
            holder.bindData(item as? UserInfoHolder)
        } else if (holder is ProfilePickPhotoViewHolder) {
            holder.bind(item as? ProfilePickInfo)
        } else if (holder is ProfilePickMusicViewHolder) {
            holder.bind(item as? ProfilePickInfo)
        } else if (holder is ProfileEmptyViewHolder) {
            holder.bindData(item as? EmptyItem)
        }
    }





}
