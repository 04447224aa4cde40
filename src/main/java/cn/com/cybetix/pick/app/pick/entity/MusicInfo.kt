/*
 * A music track with an id, a play URL mapped from the JSON key "url", and a duration. It is
 * parcelled as id, URL, then duration, and the creator reads them back in that order.
 */
package cn.com.cybetix.pick.app.pick.entity

import android.os.Parcel
import android.os.Parcelable
import app.util2.DateFormatCache
import cn.com.cybetix.pick.base.entity.ParcelizeEntity
import com.alibaba.fastjson.annotation.JSONField

data class MusicInfo(var id: String? = null, @JSONField(name = "url") var playUrl: String? = null, var duration: Long) : ParcelizeEntity {

	/**
	 * 总时长
	 */
	fun getDefaultTotalTime(): String {
		// Formats the duration with the "mm:ss" pattern and returns an empty string when the
		// formatter gives null.
		return DateFormatCache.formatTime(duration, "mm:ss") ?: ""
	}

	override fun describeContents() = 0

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(id)
		parcel.writeString(playUrl)
		parcel.writeLong(duration)
	}

	companion object {

		@JvmField
		val CREATOR: Parcelable.Creator<MusicInfo> = MusicInfoCreator()
	}

	class MusicInfoCreator : Parcelable.Creator<MusicInfo> {
		override fun createFromParcel(parcel: Parcel) : MusicInfo? {
			return MusicInfo(parcel.readString(), parcel.readString(), parcel.readLong())
		}

		override fun newArray(size: Int): Array<MusicInfo?> = arrayOfNulls(size)
	}
}
