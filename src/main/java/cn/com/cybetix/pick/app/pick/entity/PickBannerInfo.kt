/*
 * Describes a banner by id, size and an optional list of pictures, and makes both the banner and
 * each picture Parcelable. PickBannerInfo writes its scalars, then a presence flag, a count and
 * each BannerPicData in turn. Its creator reads the same sequence back and hands every picture to
 * BannerPicData.CREATOR. That creator in turn passes an optional RouteActionBean to the creator
 * obtained from parcelCreator. BannerPicData also extends SimpleBannerInfo and exposes its image
 * URL through getXBannerUrl.
 */
package cn.com.cybetix.pick.app.pick.entity

import android.os.Parcel
import android.os.Parcelable

import cn.com.cybetix.pick.app.route.entity.RouteActionBean
import cn.com.cybetix.pick.base.entity.ParcelizeEntity
import cn.com.cybetix.pick.base.entity.parcelCreator

import com.stx.xhb.androidx.entity.SimpleBannerInfo

/**
 * @Description: Pick Banner Info
 **/
class PickBannerInfo(
    val id: Long = 0L,
    val height: Int = 0,
    val width: Int = 0,
    val picList: List<BannerPicData>? = null
) : ParcelizeEntity {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeLong(id)
        writeInt(height)
        writeInt(width)
        // The list is laid out as 1, its size, then each element. A null list writes only 0, so an
        // empty list (1, 0) and a null list stay distinct after reading.
        if (picList != null) {
            writeInt(1)
            writeInt(picList.size)
            picList.forEach {
                it.writeToParcel(this, 0)
            }
        } else {
            writeInt(0)
        }
    }

    private class PickBannerInfoCreator : Parcelable.Creator<PickBannerInfo> {
        override fun createFromParcel(parcel: Parcel): PickBannerInfo = with(parcel) {
            return PickBannerInfo(
                readLong(),
                readInt(),
                readInt(),
                if (readInt() != 0) {
                    // Rebuilds exactly length entries. The picture data follow the count directly
                    // in the parcel, so each createFromParcel call moves on to the next element.
                    var mutableList = mutableListOf<BannerPicData>()
                    var length = readInt()
                    while (length != 0) {
                        mutableList.add(BannerPicData.CREATOR.createFromParcel(parcel))
                        length--
                    }
                    mutableList
                } else {
                    null
                },
            )
        }

        override fun newArray(size: Int): Array<PickBannerInfo?> {
            return arrayOfNulls(size)
        }

    }

    data class BannerPicData(
        val imageUrl: String?,
        val imageColor: String?,
        val action: RouteActionBean?,
    ) : SimpleBannerInfo(), ParcelizeEntity {
        val actionUrl: RouteActionBean?
            get() = action

        /**
         * Gives the banner base class this picture's image URL.
         */
        override fun getXBannerUrl(): String? = imageUrl

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
            writeString(imageUrl)
            writeString(imageColor)
            // The action is nested in place, after the color string, behind a 1/0 presence flag.
            if (action != null) {
                writeInt(1)
                action.writeToParcel(this, 0)
            } else {
                writeInt(0)
            }
        }

        private class BannerPicDataCreator : Parcelable.Creator<BannerPicData> {
            override fun createFromParcel(parcel: Parcel): BannerPicData = with(parcel) {
                return BannerPicData(
                    readString(),
                    readString(),
                    if (readInt() != 0) {
                        parcelCreator<RouteActionBean>().createFromParcel(this)
                    } else {
                        null
                    },
                )
            }

            override fun newArray(size: Int): Array<BannerPicData?> {
                return arrayOfNulls(size)
            }

        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BannerPicData> = BannerPicDataCreator()
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PickBannerInfo> = PickBannerInfoCreator()
    }
}
