/*
 * Holds two optional route actions, one for pictures and one for audio. Each is written as a 1/0
 * presence flag followed, when present, by the action's own data. The creator reads them in the
 * same picture-then-audio order, so changing that order on one side only would put each action
 * into the wrong field.
 */
package cn.com.cybetix.pick.app.pick.entity

import android.os.Parcel
import android.os.Parcelable

import cn.com.cybetix.pick.app.route.entity.RouteActionBean
import cn.com.cybetix.pick.base.entity.ParcelizeEntity
import cn.com.cybetix.pick.base.entity.parcelCreator

/**
 * @Description: Pick Filter Bean
 **/
class PickFilterBean(
    val picGotoAction: RouteActionBean? = null,
    val audioGotoAction: RouteActionBean? = null,
) : ParcelizeEntity {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        // A null action writes only 0, so the next field begins right after that int.
        if (picGotoAction != null) {
            writeInt(1)
            picGotoAction.writeToParcel(this, 0)
        } else {
            writeInt(0)
        }

        if (audioGotoAction != null) {
            writeInt(1)
            audioGotoAction.writeToParcel(this, 0)
        } else {
            writeInt(0)
        }
    }

    private class PickFilterBeanCreator : Parcelable.Creator<PickFilterBean> {
        override fun createFromParcel(parcel: Parcel): PickFilterBean = with(parcel) {
            return PickFilterBean(
                if (readInt() != 0) {
                    // The nested action is read by the creator that parcelCreator returns for
                    // RouteActionBean, starting at the parcel's current position.
                    parcelCreator<RouteActionBean>().createFromParcel(this)
                } else {
                    null
                },
                if (readInt() != 0) {
                    parcelCreator<RouteActionBean>().createFromParcel(this)
                } else {
                    null
                }
            )
        }

        override fun newArray(size: Int): Array<PickFilterBean?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PickFilterBean> = PickFilterBeanCreator()
    }
}
