/*
 * Pairs a pick activity with one chosen pick, two counters and an optional user list, and writes
 * them to a Parcel by hand. writeToParcel and ParcelCreator must use the same order: a 1/0 flag
 * before each nullable object, then the two counts, then a flag, size and items for the list.
 * actMediaType and mediaType both read the activity's media type and fall back to 0.
 */
package cn.com.cybetix.pick.app.profile.entity

import android.os.Parcel
import android.os.Parcelable
import cn.com.cybetix.pick.app.account.entity.UserInfo
import cn.com.cybetix.pick.app.pick.entity.PickActivityInfo
import cn.com.cybetix.pick.app.pick.entity.PickInfo
import cn.com.cybetix.pick.base.entity.ParcelizeEntity
import com.alibaba.fastjson.annotation.JSONField

data class ProfilePickInfo(
    @JSONField(name = "activityInfo") val pickActivityInfo: PickActivityInfo?,
    @JSONField(name = "activityPick") var pickInfo: PickInfo?,
    val selectedPickcount: Int,
    val defeatedCount: Int,
    val selectedUserList: ArrayList<UserInfo>?
) : ParcelizeEntity {

    /**
     * Integer division drops the last decimal digit, so 23 becomes 20, while a missing activity
     * gives 0.
     */
    val actMediaType: Int
        get() = (pickActivityInfo?.mediaType ?: 0) / 10 * 10

    val mediaType: Int
        get() = pickActivityInfo?.mediaType ?: 0

    /**
     * Sets pickInfo only when it is still null, using the first item; a null or empty list leaves
     * it null.
     */
    fun setPicks(pickList: List<PickInfo>?) {
        if (pickInfo == null)
            pickInfo = pickList?.getOrNull(0)
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        pickActivityInfo?.also {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)

        pickInfo?.also {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)

        parcel.writeInt(selectedPickcount)
        parcel.writeInt(defeatedCount)

        // An empty list still writes flag 1 and size 0, so it is read back as an empty list, not
        // as null.
        selectedUserList?.also {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { info ->
                info.writeToParcel(parcel, 0)
            }
        } ?: parcel.writeInt(0)
    }

    class ParcelCreator : Parcelable.Creator<ProfilePickInfo> {
        /**
         * Kotlin evaluates constructor arguments left to right, which keeps these reads in the
         * same order as the writes in writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel) =
            ProfilePickInfo(
                if (parcel.readInt() != 0) PickActivityInfo.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) PickInfo.CREATOR.createFromParcel(parcel) else null,
                parcel.readInt(), parcel.readInt(),
                if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    ArrayList<UserInfo>(size).also {
                        repeat(size) { _ ->
                            it.add(UserInfo.CREATOR.createFromParcel(parcel))
                        }
                    }
                } else null
            )

        override fun newArray(size: Int) = arrayOfNulls<ProfilePickInfo>(size)
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR = ParcelCreator()
    }
}
