/*
 * Parcelable data class carrying a composed video's thumbnail, material config and entrance, its
 * ratio and size, the SDK video parameters, a picture flag, an upload address and a thumbnail
 * flag; every field is mutable and defaults to null, zero or false.
 */
package co.com.cybetix.entity

import cn.com.cybetix.pick.base.entity.ParcelizeEntity
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ComposeVideoData (
    /**
     * 视频封面
     */
    var thumbnail: String? = null,

    /**
     * 素材配置
     */
    var config: String? = null,

    /**
     * 素材入口
     */
    var entrance: String? = null,

    var video_ratio: Float = 0f,

    /**
     * 视频的宽
     */
    var video_width: Int = 0,

    /**
     * 视频的高
     */
    var video_height: Int = 0,

    var video_param: AliyunVideoParam? = null,

    /**
     * 是否是图片
     */
    var isPic : Boolean = false,

    /**
     * 上传地址
     */
    var upload_video : String? = null,

    var hasThumb: Boolean = false
) : ParcelizeEntity
