/*
 * Holds one pick item, filled from JSON through the fastjson annotations and passed between
 * Android components as a Parcelable. Server fields sit beside mutable screen state such as the
 * share layer, consecutive pick count and loading flags. Special values of pickId (the companion
 * constants) mark states like deleted, finished or no pick, and reallyPickId swaps in realPickId
 * for them. writeToParcel and ParcelCreator must read and write the fields in the same order. Each
 * nullable nested object is preceded by a 1/0 presence flag.
 */
package cn.com.cybetix.pick.app.pick.entity

import android.os.Parcel
import android.os.Parcelable
import cn.com.cybetix.pick.app.account.entity.UserInfo
import cn.com.cybetix.pick.base.entity.ParcelizeEntity
import com.alibaba.fastjson.annotation.JSONField
import java.util.UUID

/**
 * Pick的主体信息
 */
data class PickInfo (

    val pickId : Long, // pickId

    val mediaType : Int = 0,

    val imageInfo : PhotoInfo? = null, //image个人信息

    @JSONField(name = "audioInfo")
    val musicInfo : MusicInfo? = null, //music信息

    @field:JSONField(alternateNames = ["userDetail", "userInfo"])
    var userInfo : UserInfo? = null, //用户个人中心信息

    val state : Int = 0,

    val msg : String? = null,

    val contentUrl : String? = null,

    @JSONField(name = "beSelected") var isPicked : Boolean = false, //是否已经picked

    var isShowShareLayout: Boolean = false, //是否显示分享图层

    private var pickFlatCount : PickFlatCount? = null, //picks的数量信息

    var continuePickCount : Int = 0, //连续pick的次数

    var needShowTenShare : Boolean = false, //连续pick是否达到10次，需要启动分享弹框

    val alertInfo : PickDialogInfo? = null, //弹窗

    val userHasPickedCount : Int = 0, //用户已经pick过的次数

    var isLoadingError : Int = 0, //加载当前页是否出错, 初始值为0

    var isStartPick : Boolean = false, //是否开始了pickup， 初始进来为false

    val realPickId: Long = -1 //真实的Pick Id， 在pickId为负数时使用

) : ParcelizeEntity {

    /**
     * Sentinel ids compared against pickId by isDeleted and isNullActivity.
     */
    companion object {
        //没有pick的活动，Id为-404（没有pick）
        const val PICK_ID_NO_PICK = -404L

        //只有一个pick的活动， Id 为-206
        const val PICK_ID_ONLY_ONE = -206L

        //pick结束了， id 为-1
        const val PICK_ID_PICK_FINISH = -1L

        //pick被删除了
        const val PICK_ID_DELETED = -1404L

        @JvmField
        val CREATOR: Parcelable.Creator<PickInfo> = ParcelCreator()
    }

    /**
     * Declared in the body, so it is left out of the data class equals, hashCode and copy. It is
     * not written to the parcel either, so every instance, including copies and unparceled ones,
     * gets a new random value.
     */
    @Transient
    val uuid = UUID.randomUUID().toString()

    //负数类型保持原值，其余类型取整到十位
    val actPickType : Int
        get() = if (mediaType >= 0) mediaType / 10 * 10 else mediaType

    /**
     * Example: pickId -206 with realPickId 12345 gives 12345. pickId -206 with the default
     * realPickId -1 stays -206, and a positive pickId is always returned as is.
     */
    val reallyPickId: Long
        get() = if (pickId < 0 && realPickId > 0) {
            realPickId
        } else {
            pickId
        }

    //为空时先创建默认的数量信息
    fun getPickFlatCount(): PickFlatCount? {
        // After this check the getter never returns null, even though its type is nullable.
        if (pickFlatCount == null) {
            pickFlatCount = PickFlatCount()
        }
        return pickFlatCount
    }

    fun setPickFlatCount(pickFlatCount: PickFlatCount?) {
        this.pickFlatCount = pickFlatCount
    }

    /**
     * Reading this goes through getPickFlatCount, so it creates a default count object as a side
     * effect if none was set.
     */
    val totalPickedCount get() = getPickFlatCount()?.pickedCount ?: 0

    //本轮pick是否已经被删除了
    val isDeleted get() = PICK_ID_DELETED == pickId

    //本轮pick是否是无效的数值
    val isNullActivity get() = PICK_ID_NO_PICK == pickId || PICK_ID_ONLY_ONE == pickId

    /**
     * Zero because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here is the wire format and must match the constructor argument order in
     * ParcelCreator.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(pickId)
        parcel.writeInt(mediaType)
        // A nested object is written as 1 followed by its own payload, or as a lone 0. The reader
        // checks this flag before calling the nested CREATOR.
        if (imageInfo != null) {
            parcel.writeInt(1)
            imageInfo.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (musicInfo != null) {
            parcel.writeInt(1)
            musicInfo.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // Copied to a local because the var property cannot be smart-cast to non-null.
        val userInfo = this.userInfo
        if (userInfo != null) {
            parcel.writeInt(1)
            userInfo.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(state)
        parcel.writeString(msg)
        parcel.writeString(contentUrl)
        // Booleans travel as ints, 1 for true and 0 for false.
        parcel.writeInt(if (isPicked) 1 else 0)
        parcel.writeInt(if (isShowShareLayout) 1 else 0)
        // Reads the backing field rather than the getter, so a count that was never accessed is
        // written as absent instead of being created.
        val pickFlatCount = this.pickFlatCount
        if (pickFlatCount != null) {
            parcel.writeInt(1)
            pickFlatCount.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(continuePickCount)
        parcel.writeInt(if (needShowTenShare) 1 else 0)
        if (alertInfo != null) {
            parcel.writeInt(1)
            alertInfo.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(userHasPickedCount)
        parcel.writeInt(isLoadingError)
        parcel.writeInt(if (isStartPick) 1 else 0)
        parcel.writeLong(realPickId)
    }

    /**
     * Reads positionally, in the same order as writeToParcel. Each `readInt() != 0` is either a
     * presence flag or a boolean. Any change in the writer must be mirrored here.
     */
    class ParcelCreator : Parcelable.Creator<PickInfo> {
        override fun createFromParcel(parcel: Parcel): PickInfo {
            return PickInfo(
                parcel.readLong(),
                parcel.readInt(),
                if (parcel.readInt() != 0) PhotoInfo.CREATOR.createFromParcel(parcel) as PhotoInfo else null,
                if (parcel.readInt() != 0) MusicInfo.CREATOR.createFromParcel(parcel) as MusicInfo else null,
                if (parcel.readInt() != 0) UserInfo.CREATOR.createFromParcel(parcel) as UserInfo else null,
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                if (parcel.readInt() != 0) PickFlatCount.CREATOR.createFromParcel(parcel) as PickFlatCount else null,
                parcel.readInt(),
                parcel.readInt() != 0,
                if (parcel.readInt() != 0) PickDialogInfo.CREATOR.createFromParcel(parcel) as PickDialogInfo else null,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<PickInfo?> {
            return arrayOfNulls(size)
        }
    }
}
