/*
 * Tracks repeated clicks on the same pick and, after three in a row, remembers that pick so a
 * guide can be shown. The state can also be carried in a Parcel.
 */
package cn.com.cybetix.pick.app.pick.entity

import android.os.Parcel
import android.os.Parcelable
import cn.com.cybetix.pick.base.entity.ParcelizeEntity

/**
 * 连续点赞数据
 */
class ContinuePickBean(
	var currentShowPick: PickInfo? = null,
	var continuePickId: Long = -1L,
	var continuePickCount: Int = 0
) : ParcelizeEntity {

	/**
	 * Clicking the same pick again adds one, and any other pick restarts the count at 1. Clicking
	 * A, A, A reaches 3 and sets currentShowPick to A, while A then B restarts the count with B at
	 * 1. A null pick stores id -1 and count 1.
	 */
	fun addPickClick(pickInfo: PickInfo?){
		val _continuePickId = continuePickId
		if (pickInfo != null && _continuePickId == pickInfo.pickId) {
			continuePickCount ++
		}else{
			continuePickId = pickInfo?.pickId?: -1L
			continuePickCount = 1
		}

		// This only ever sets currentShowPick and never clears it, so isShowGuide stays true after
		// the first run of three.
		if(continuePickCount >= 3){
			currentShowPick = pickInfo
		}
	}

	fun isShowGuide(): Boolean {
		return currentShowPick != null
	}

	override fun describeContents() = 0

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		val tmpcurrentshowpick = currentShowPick
		if (tmpcurrentshowpick != null) {
			parcel.writeInt(1)
			tmpcurrentshowpick.writeToParcel(parcel, 0)
		} else {
			parcel.writeInt(0)
		}
		parcel.writeLong(continuePickId)
		parcel.writeInt(continuePickCount)
	}

	companion object {

		@JvmField
		val CREATOR: Parcelable.Creator<ContinuePickBean> = ContinuePickBeanCreator()
	}

	class ContinuePickBeanCreator : Parcelable.Creator<ContinuePickBean> {
		override fun createFromParcel(parcel: Parcel) : ContinuePickBean? {
			return ContinuePickBean(
				if (parcel.readInt() != 0) PickInfo.CREATOR.createFromParcel(parcel) else null,
				parcel.readLong(),
				parcel.readInt()
			)
		}

		override fun newArray(size: Int): Array<ContinuePickBean?> = arrayOfNulls(size)
	}
}
