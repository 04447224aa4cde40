/*
 * Retrofit declarations for the upload service. They fetch an STS credential for a target, post
 * multipart image parts, and stream a file from an absolute URL.
 */
package app.upload.photo

import cn.com.cybetix.pick.app.pick.api.upload.STSToken
import cn.com.cybetix.pick.app.pick.api.upload.UploadPhotoResponse
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface UploadApi {
    /**
     * 获取上传图片资源STS Token
     */
    @GET("v1/gener/sts/resource")
    fun getStsToken(
        @Query("target") target: Int,
        @Query("accessToken") accessToken: String?
    ): Observable<STSToken>

    /**
     * 上传图片
     */
    @Multipart
    @POST("v1/gener/upload/reg/resource")
    fun uploadPhotos(@Part list: MutableList<MultipartBody.Part>): Observable<UploadPhotoResponse>

    @GET
    @Streaming
    fun downloadUrl(@Url url: String): Observable<ResponseBody>

    companion object ApiHolder
}
