/*
 * Describes one notification entry about pick activity, filled from JSON with operatedUserDetail
 * mapped onto userInfo and carried across components as a Parcelable. msgType selects the kind of
 * message using the companion constants and defaults to MSG_TYPE_GET_NEW_SELECT. positionIndex is
 * the only mutable field and starts at -1. Unlike PickInfo this is not a data class, so equality
 * is by reference. writeToParcel and ParcelCreator use one fixed field order, with 1/0 presence
 * flags before each nested object.
 */
package cn.com.cybetix.pick.app.pick.entity

import android.os.Parcel
import android.os.Parcelable
import cn.com.cybetix.pick.app.account.entity.UserInfo
import cn.com.cybetix.pick.app.route.entity.RouteActionBean
import cn.com.cybetix.pick.base.entity.ParcelizeEntity
import cn.com.cybetix.pick.base.entity.parcelCreator
import com.alibaba.fastjson.annotation.JSONField

/**
 * Pick的消息通知信息
 */
class PickMsgInfo (

    val msgId : Long,

    @JSONField(name = "operatedUserDetail")
    val userInfo : UserInfo? = null, //头像信息

    val secondIntervalMsg : String? = null,//消息内容

    val activityInfo : PickActivityInfo? = null, //活动信息

    val msgText : String? = null, //新通知信息

    val gotoAction : RouteActionBean? = null, //点击消息后跳转的action

    val msgType : String? = MSG_TYPE_GET_NEW_SELECT, //msg的类型

    var positionIndex : Int = -1 //元素的位置

) : ParcelizeEntity {

    /**
     * Each constant's string equals its own name. msgType is a plain String, so a value outside
     * these is kept unchanged.
     */
    companion object {

        const val MSG_TYPE_GET_NEW_SELECT = "MSG_TYPE_GET_NEW_SELECT"

        const val MSG_TYPE_SELECT_NEW_PICK = "MSG_TYPE_SELECT_NEW_PICK"

        const val MSG_TYPE_NEW_SHARE = "MSG_TYPE_NEW_SHARE"

        const val MSG_TYPE_ON_RANK_TOP3 = "MSG_TYPE_ON_RANK_TOP3"

        const val MSG_TYPE_ADD_NEW_PICK = "MSG_TYPE_ADD_NEW_PICK"

        /**
         * Static field so Android can find the creator by reflection.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PickMsgInfo> = ParcelCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order is msgId, user flag and data, secondIntervalMsg, activity flag and data, msgText,
     * action flag and data, msgType, positionIndex. The reader depends on exactly this sequence.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(msgId)
        if (userInfo != null) {
            parcel.writeInt(1)
            userInfo.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(secondIntervalMsg)
        if (activityInfo != null) {
            parcel.writeInt(1)
            activityInfo.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(msgText)
        if (gotoAction != null) {
            parcel.writeInt(1)
            gotoAction.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // A null msgType is written as null and read back as an explicit null, so it does not
        // revert to the default type.
        parcel.writeString(msgType)
        parcel.writeInt(positionIndex)
    }

    /**
     * Mirrors writeToParcel field by field. Each nested object is built only when its presence
     * flag is non-zero.
     */
    class ParcelCreator : Parcelable.Creator<PickMsgInfo> {
        override fun createFromParcel(parcel: Parcel): PickMsgInfo {
            return PickMsgInfo(
                parcel.readLong(),
                if (parcel.readInt() != 0) UserInfo.CREATOR.createFromParcel(parcel) as UserInfo else null,
                parcel.readString(),
                if (parcel.readInt() != 0) PickActivityInfo.CREATOR.createFromParcel(parcel) as PickActivityInfo else null,
                parcel.readString(),
                if (parcel.readInt() != 0) parcelCreator<RouteActionBean>().createFromParcel(parcel) as RouteActionBean else null,
                parcel.readString(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<PickMsgInfo?> {
            return arrayOfNulls(size)
        }
    }
}
