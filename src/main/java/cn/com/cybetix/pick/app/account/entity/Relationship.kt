/*
 * Carries two block flags and an integer relationship code, with the JSON key beblocked mapped to
 * beBlocked, and parcels them as three ints.
 */
package cn.com.cybetix.pick.app.account.entity

import android.os.Parcel
import android.os.Parcelable
import cn.com.cybetix.pick.base.entity.ParcelizeEntity
import com.alibaba.fastjson.annotation.JSONField

data class Relationship(@JSONField(name = "beblocked") val beBlocked: Boolean = false,
                        val block: Boolean = false, val relationship: Int) : ParcelizeEntity {

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // Booleans are written as 1 or 0, and the reader treats any nonzero value as true.
        writeInt(if (beBlocked) 1 else 0)
        writeInt(if (block) 1 else 0)
        writeInt(relationship)
    }

    class Creator : Parcelable.Creator<Relationship> {
        override fun createFromParcel(parcel: Parcel): Relationship = with(parcel) {
            // Kotlin evaluates arguments left to right, so the three reads follow the write order
            // beBlocked, block, relationship.
            Relationship(readInt() != 0, readInt() != 0, readInt())
        }

        override fun newArray(size: Int): Array<out Relationship?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    companion object {
        @Suppress("Unused")
        @JvmField
        val CREATOR: Parcelable.Creator<Relationship> = Creator()
    }
}
