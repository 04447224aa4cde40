/*
 * Moves a guide entry with two titles, an integer media type and an icon link across a Parcel.
 * writeToParcel and the creator share a fixed positional layout of string, string, int, string,
 * and any of the three strings may be null.
 */
package cn.com.cybetix.pick.app.pick.entity

import android.os.Parcel
import android.os.Parcelable

import cn.com.cybetix.pick.base.entity.ParcelizeEntity

/**
 *  <pre>
 *      desc    : 发布指引
 *  </pre>
 */
class PickPublishGuideBean(
    val titleName: String? = null,//主标题
    val subTitle: String? = null,//副标题
    val mediaType: Int = 0,//发布什么类型
    val iconUrl: String? = null//图标链接
) : ParcelizeEntity {


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(titleName)
        parcel.writeString(subTitle)
        parcel.writeInt(mediaType)
        parcel.writeString(iconUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PickPublishGuideBean> = PublishGuideCreator()
    }

    class PublishGuideCreator : Parcelable.Creator<PickPublishGuideBean> {
        override fun createFromParcel(source: Parcel): PickPublishGuideBean {
            // Arguments are evaluated left to right, so each read takes the next value written
            // above and maps by position onto titleName, subTitle, mediaType and iconUrl.
            return PickPublishGuideBean(
                source.readString(),
                source.readString(),
                source.readInt(),
                source.readString()
            )
        }

        override fun newArray(size: Int): Array<PickPublishGuideBean?> {
            return arrayOfNulls(size)
        }

    }
}
