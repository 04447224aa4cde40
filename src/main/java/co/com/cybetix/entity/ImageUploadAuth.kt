/*
 * Immutable Parcelable holder for an image upload's id, image URL, upload address and upload
 * credential, all required non-null strings.
 */
package co.com.cybetix.entity

import cn.com.cybetix.pick.base.entity.ParcelizeEntity
import kotlinx.android.parcel.Parcelize

@Parcelize
class ImageUploadAuth (

    val imageId : String,

    /**
     * 图片地址
     */
    val imageURL : String,

    /**
     * 地址
     */
    val uploadAddress : String,

    /**
     * 上传凭证
     */
    val uploadAuth : String
) : ParcelizeEntity
