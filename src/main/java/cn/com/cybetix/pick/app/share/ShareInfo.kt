/*
 * Holds share titles, descriptions and URLs for several targets, all nullable, and carries them
 * through a Parcel by writing and reading nine strings in a fixed order.
 */
package cn.com.cybetix.pick.app.share

import android.os.Parcel
import android.os.Parcelable
import cn.com.cybetix.pick.base.entity.ParcelizeEntity

data class ShareInfo(
    val cardTitle: String?,
    val webUrl: String?,
    val iconUrl: String?,
    val shareUrl: String?,
    val timelineTitle: String?,
    val qqDesc: String?,
    val qqTitle: String?,
    val wechatDesc: String?,
    val wechatTitle: String?
) : ParcelizeEntity {
    override fun describeContents() = 0

    /**
     * Fields are written in constructor order, and ShareInfoCreator reads them back positionally;
     * a mismatch would put, for example, qqDesc into qqTitle.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(cardTitle)
        dest.writeString(webUrl)
        dest.writeString(iconUrl)
        dest.writeString(shareUrl)
        dest.writeString(timelineTitle)
        dest.writeString(qqDesc)
        dest.writeString(qqTitle)
        dest.writeString(wechatDesc)
        dest.writeString(wechatTitle)
    }

    companion object {
        /**
         * JvmField makes CREATOR a static field, which Android looks up by name when unparcelling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ShareInfo> = ShareInfoCreator()
    }

    class ShareInfoCreator : Parcelable.Creator<ShareInfo> {
        /**
         * Each readString may return null, which the nullable constructor parameters accept.
         */
        override fun createFromParcel(source: Parcel) =
            ShareInfo(
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
            )

        override fun newArray(size: Int) = arrayOfNulls<ShareInfo>(size)
    }


}
