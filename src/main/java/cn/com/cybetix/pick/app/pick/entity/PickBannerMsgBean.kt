/*
 * Wraps an optional list of PickMsgInfo messages and encodes it for a Parcel as a presence flag,
 * an element count and the messages in order. The creator reverses that sequence and hands each
 * element to PickMsgInfo.CREATOR.
 */
package cn.com.cybetix.pick.app.pick.entity

import android.os.Parcel
import android.os.Parcelable

import cn.com.cybetix.pick.base.entity.ParcelizeEntity

/**
 * @Description: Pick Banner Msg Bean
 **/
class PickBannerMsgBean(
    val msgInfoList: List<PickMsgInfo>?
) : ParcelizeEntity {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        // A null list writes just 0. A non-null list writes 1 and its size, so an empty list reads
        // back as empty rather than null.
        if (msgInfoList != null) {
            writeInt(1)
            writeInt(msgInfoList.size)
            msgInfoList.forEach {
                it.writeToParcel(this, 0)
            }
        } else {
            writeInt(0)
        }
    }

    private class PickBannerMsgBeanCreator : Parcelable.Creator<PickBannerMsgBean> {
        override fun createFromParcel(parcel: Parcel): PickBannerMsgBean = with(parcel) {
            return PickBannerMsgBean(
                if (readInt() != 0) {
                    var mutableList = mutableListOf<PickMsgInfo>()
                    var length = readInt()
                    // Counts down from the stored size, reading one message per pass from the
                    // parcel's current position.
                    while (length != 0) {
                        mutableList.add(PickMsgInfo.CREATOR.createFromParcel(this))
                        length--
                    }
                    mutableList
                } else {
                    null
                },
            )
        }

        override fun newArray(size: Int): Array<PickBannerMsgBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PickBannerMsgBean> = PickBannerMsgBeanCreator()
    }
}
