/*
 * Models one user picture that is read from JSON, where the key picKey fills photoUrl. It also
 * serves as a parcelable banner entry whose image is photoUrl.
 */
package cn.com.cybetix.pick.app.profile.entity

import cn.com.cybetix.pick.base.entity.ParcelizeEntity

import com.alibaba.fastjson.annotation.JSONField

import com.stx.xhb.androidx.entity.SimpleBannerInfo

import kotlinx.android.parcel.Parcelize

@Parcelize
data class UserPicVO (
    @JSONField(name = "picKey")
    var photoUrl: String? = null,
    var picWidth: Int? = null,
    var picColor: String? = null,
    var picHeight: Int? = null,
    @Transient
    var localUrl: String? = null,
    val id: Long? = null,
    var picStatus: Int = 0
): SimpleBannerInfo(), ParcelizeEntity{
    /**
     * Returns photoUrl, so a picture without one gives the banner a null URL.
     */
    override fun getXBannerUrl(): String? {
        return photoUrl
    }
}
