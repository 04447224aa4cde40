/*
 * Describes a cluster with an id, titles, description, background colour and picture, and converts
 * it to and from a Parcel.
 */
package cn.com.cybetix.pick.app.pick.entity

import android.os.Parcel
import android.os.Parcelable
import cn.com.cybetix.pick.base.entity.ParcelizeEntity

/**
 * 聚类信息
 */
class ClusterInfo(
	val id: Long? = null,
	val title: String? = null,
	val subTitle: String? = null,
	val desc: String? = null,
	val backgroundColor: String? = null,
	val clusterPic: String? = null
) : ParcelizeEntity {

	override fun describeContents() = 0

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		val tmpid = id
		// Parcel.writeLong cannot take null, so the id gets a 1/0 presence flag first. writeString
		// accepts null, so the strings need no flag.
		if (tmpid != null) {
			parcel.writeInt(1)
			parcel.writeLong(tmpid)
		} else {
			parcel.writeInt(0)
		}
		parcel.writeString(title)
		parcel.writeString(subTitle)
		parcel.writeString(desc)
		parcel.writeString(backgroundColor)
		parcel.writeString(clusterPic)
	}

	companion object {

		@JvmField
		val CREATOR: Parcelable.Creator<ClusterInfo> = ClusterInfoCreator()
	}

	class ClusterInfoCreator : Parcelable.Creator<ClusterInfo> {
		override fun createFromParcel(parcel: Parcel) : ClusterInfo? {
			// Fields are read in the exact order writeToParcel wrote them: the id flag and value,
			// then the five strings.
			return ClusterInfo(
				if (parcel.readInt() != 0) parcel.readLong() else null,
				parcel.readString(),
				parcel.readString(),
				parcel.readString(),
				parcel.readString(),
				parcel.readString()
			)
		}

		override fun newArray(size: Int): Array<ClusterInfo?> = arrayOfNulls(size)
	}
}
