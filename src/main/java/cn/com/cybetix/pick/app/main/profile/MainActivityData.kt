/*
 * Holds six optional values, each defaulting to -1 or null, and carries them across a Parcel.
 * writeToParcel writes the fields in a fixed order, and ParcelCreator rebuilds the object by
 * reading them back in that same order. The CREATOR companion field exposes the creator in the
 * form Android looks up when unparceling.
 */
package cn.com.cybetix.pick.app.main.profile

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import cn.com.cybetix.pick.base.entity.ParcelizeEntity

class MainActivityData(
    val refreshId: Long = -1,
    val which: Int = -1,
    val trackNotificationType: Int = -1,
    val routeAction: String? = null,
    val stid: Int = -1,
    val uri: Uri? = null,
) : ParcelizeEntity {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the positional argument order in createFromParcel. Reordering
     * either side shifts every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeLong(refreshId)
            writeInt(which)
            writeInt(trackNotificationType)
            writeString(routeAction)
            writeInt(stid)
            writeParcelable(uri, flags)
        }
    }


    class ParcelCreator : Parcelable.Creator<MainActivityData> {
        override fun createFromParcel(source: Parcel): MainActivityData {
            return source.run {
                // Arguments are positional and follow the write order: Long, Int, Int, String?,
                // Int, then Uri?.
                MainActivityData(
                    readLong(),
                    readInt(),
                    readInt(),
                    readString(),
                    readInt(),
                    readParcelable(MainActivityData::class.java.classLoader)
                )
            }
        }

        override fun newArray(size: Int): Array<MainActivityData?> {
            return arrayOfNulls(size)
        }
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MainActivityData> = ParcelCreator()
    }
}
