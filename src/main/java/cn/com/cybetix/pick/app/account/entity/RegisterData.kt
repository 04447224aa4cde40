/*
 * Holds sign-up data, either phone plus SMS code or a third-party binding, along with profile
 * fields such as nickname, gender, birthday, city, avatar and photos. Fastjson maps token, name
 * and userPicList to the keys registerToken, nickName and pics. writeToParcel flattens every field
 * in a fixed sequence, and the nested Creator reads them back in that same sequence, so the two
 * must change together. Nullable ints and the optional birthday carry a leading 1/0 presence flag,
 * and the photo list is prefixed by its size.
 */
package cn.com.cybetix.pick.app.account.entity

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import cn.com.cybetix.pick.app.profile.entity.UserPicVO
import cn.com.cybetix.pick.app.setting.data.Time
import cn.com.cybetix.pick.base.entity.ParcelizeEntity
import cn.com.cybetix.pick.base.entity.parcelCreator
import com.alibaba.fastjson.annotation.JSONField

/**
 * 注册信息 <br></br>
 */
class RegisterData(var countryCode: String? = null,
                   var phone: String? = null,
                   var smsCode: String? = null,
                   var invitationCode: String? = null,
                   @JSONField(name = "registerToken")
                   var token: String? = null,
                   var thirdPartBindToken: String? = null,
                   var thirdPartType: Int = 0,
                   @JSONField(name = "nickName")
                   var name: String? = null,
                   var gender: Int? = null,
                   @Transient
                   var localAvatar: Uri? = null,
                   var avatar: String? = null,
                   var timeBirthDay: Time? = null,
                   /**
                    * 地区
                    */
                   var city: String? = null,
                   var regMode: String? = null,
                   var openId: String? = null,
                   var thirdPartToken: String? = null,
                   @Transient
                   var wifiSsid: String? = null,
                   @JSONField(name = "pics")
                   var userPicList: ArrayList<UserPicVO> = arrayListOf()) : ParcelizeEntity {

    /**
     * Joins countryCode and phone with no separator, treating a null countryCode as empty; for
     * example "+86" and "123" give "+86123".
     */
    val mobile: String
        get() = "${countryCode ?: ""}$phone"

    /**
     * Null when no birthday is set; otherwise the Time is formatted with the yyyy-MM-dd pattern.
     */
    val birthDay: String?
        get() = timeBirthDay?.formatTime("yyyy-MM-dd")

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(countryCode)
            writeString(phone)
            writeString(smsCode)
            writeString(invitationCode)
            writeString(token)
            writeString(thirdPartBindToken)
            writeInt(thirdPartType)
            writeString(name)
            // Because gender is nullable, a 1 flag comes before the value and a lone 0 marks null;
            // createFromParcel reads the flag first and only then the value.
            if (gender != null) {
                writeInt(1)
                writeInt(gender!!)
            } else {
                writeInt(0)
            }
            // localAvatar and wifiSsid are marked @Transient, yet both are still written here and
            // restored by the Creator.
            writeParcelable(localAvatar, flags)
            writeString(avatar)
            if (timeBirthDay != null) {
                writeInt(1)
                // The Time writes its own fields inline after the flag, and the Creator reads them
                // back through Time.CREATOR.
                timeBirthDay?.writeToParcel(dest, 0)
            } else {
                writeInt(0)
            }
            writeString(city)
            writeString(regMode)
            writeString(openId)
            writeString(thirdPartToken)
            writeString(wifiSsid)
            // The size goes first so the reader knows how many UserPicVO entries follow; an empty
            // list writes just 0.
            userPicList.let { list ->
                writeInt(list.size)
                list.forEach {
                    it.writeToParcel(dest, 0)
                }
            }
        }
    }

    class Creator : Parcelable.Creator<RegisterData> {
        override fun createFromParcel(parcel: Parcel): RegisterData = with(parcel) {
            val countryCode = readString()
            val phone = readString()
            val smsCode = readString()
            val invitationCode = readString()
            val token = readString()
            val thirdPartBindToken = readString()
            val thirdPartType = readInt()
            val name = readString()
            // The flag and value are read in the order they were written, and a 0 flag yields null
            // without consuming a value.
            val gender = if (readInt() == 0) null else readInt()
            val image = readParcelable<Uri>(RegisterData::class.java.classLoader)
            val avatar = readString()
            val timeBirthDay = if (readInt() == 0) null else Time.CREATOR.createFromParcel(parcel)
            val city = readString()
            val regMode = readString()
            val openId = readString()
            val thirdPartToken = readString()
            val wifiSsid = readString()
            val userPicList = arrayListOf<UserPicVO>()
            // Reads exactly the count written by writeToParcel and builds each photo with the
            // UserPicVO creator.
            repeat(readInt()) {
                userPicList.add(parcelCreator<UserPicVO>().createFromParcel(this))
            }
            // The arguments are positional and must follow the constructor order, which matches
            // the parcel order above.
            RegisterData(countryCode, phone, smsCode, invitationCode, token, thirdPartBindToken,
                    thirdPartType, name, gender, image, avatar, timeBirthDay, city, regMode, openId,
                    thirdPartToken, wifiSsid, userPicList)
        }

        override fun newArray(size: Int): Array<RegisterData?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        @Suppress("unused")
        val CREATOR: Parcelable.Creator<RegisterData> = Creator()
    }
}
