/*
 * Holds the reply to an SMS code request. Gson fills it from JSON, mapping need_invitation and
 * reg_mode onto differently named properties, and it travels between Android components as a
 * Parcelable. writeToParcel and ParcelCreator must write and read the four fields in the same
 * order.
 */
package cn.com.cybetix.pick.app.account.api.sms

import android.os.Parcel
import android.os.Parcelable
import cn.com.cybetix.pick.base.entity.ParcelizeEntity
import com.google.gson.annotations.SerializedName

class SMSResponse(
    val refreshTime: Long,
    @SerializedName("need_invitation")
    val isInvitation: Boolean,
    @SerializedName("reg_mode")
    val registerMode: String?,
    val smsCodeType: Int
) : ParcelizeEntity {
    class ParcelCreator : Parcelable.Creator<SMSResponse> {
        override fun createFromParcel(source: Parcel): SMSResponse {
            // Reads in exactly the order writeToParcel writes: long, int as boolean (nonzero is
            // true), nullable string, int. Reordering either side misaligns every field.
            return SMSResponse(
                source.readLong(),
                source.readInt() != 0,
                source.readString(),
                source.readInt()
            )
        }

        override fun newArray(size: Int): Array<SMSResponse?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(refreshTime)
        parcel.writeInt(if (isInvitation) 1 else 0)
        parcel.writeString(registerMode)
        parcel.writeInt(smsCodeType)
    }

    companion object {
        /**
         * 注册模式
         */
        const val REG_MODE_NONE = "none"
        const val REG_MODE_INVITE_CODE = "invite_code"
        const val REG_MODE_INVITE_CODE_OR_QUESTION = "invite_code_or_question"
        const val REG_MODE_QUESTION = "question"
        const val SMS_CODE_TYPE_REGISTER = 0
        const val SMS_CODE_TYPE_LOGIN = 10

        @JvmField
        val CREATOR: Parcelable.Creator<SMSResponse> = ParcelCreator()
    }
}
