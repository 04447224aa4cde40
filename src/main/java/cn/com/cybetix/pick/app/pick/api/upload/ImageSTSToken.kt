/*
 * Pairs a non-null path with an optional STSToken and moves both through an Android Parcel, or to
 * JSON through ParcelizeEntity.JsonHelper. writeToParcel and Creator must keep the same order:
 * path, then an int presence flag, then the token's fields only when the flag is 1.
 */
package cn.com.cybetix.pick.app.pick.api.upload

import android.os.Parcel
import android.os.Parcelable

import cn.com.cybetix.pick.base.entity.ParcelizeEntity

class ImageSTSToken(val path:String,val token:STSToken?):ParcelizeEntity{
    override fun toJson(): String = ParcelizeEntity.JsonHelper.toJson(this)

    override fun describeContents(): Int =0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        // presence flag for the nullable token
        token?.let {
            parcel.writeInt(1)
            // The token writes its fields straight into this parcel with no header of its own, so
            // the reader must decode them right after the flag with STSToken.CREATOR.
            token.writeToParcel(parcel,0)
        } ?: parcel.writeInt(0)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ImageSTSToken> = Creator()
    }

    class Creator : Parcelable.Creator<ImageSTSToken> {
        override fun createFromParcel(source: Parcel): ImageSTSToken{
            val path = source.readString()
            // A flag of 0 gives null and any other value reads a token.
            val token = if (source.readInt()==0) null else STSToken.CREATOR.createFromParcel(source)
            return ImageSTSToken(path!!,token)
        }

        override fun newArray(size: Int): Array<ImageSTSToken?> {
            return arrayOfNulls(size)
        }
    }
}
