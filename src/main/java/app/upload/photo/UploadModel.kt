/*
 * Uploads local files to object storage or to the app's own upload endpoint, and saves downloaded
 * files to disk, all as RxJava streams. For storage uploads, uploadImages fetches one STS
 * credential, then PhotoListUploader sends each path in turn through uploadImageWithToken. Its
 * UploadEmitter turns the storage SDK's async callback into an Observable, and the results are
 * gathered into one list. Timings go into the optional SyncState: the token fetch into version,
 * and each file's size and upload duration into a Range added to ranges. uploadFile instead
 * compresses an image and posts it as a multipart part.
 */
package app.upload.photo

import android.graphics.BitmapFactory
import android.text.TextUtils
import app.config.AppConfig
import app.net.ApiException
import app.net.RetrofitManager
import app.startup.SyncState
import app.util2.ImageCompressor
import app.util2.Md5Utils
import cn.com.cybetix.pick.app.pick.api.upload.ImageSTSToken
import cn.com.cybetix.pick.app.pick.api.upload.STSToken
import cn.com.cybetix.pick.app.pick.api.upload.UploadPhotoResponse
import cn.com.cybetix.pick.utils.AppUtils
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.OSSRequest
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.InputStream
import java.util.ArrayList
import okhttp3.ResponseBody

object UploadModel {
    /**
     * 上传图片
     */
    fun uploadImage(
        path: String,
        type: Int,
        target: Int,
        accessToken: String? = null
    ): Observable<UploadPhotoResponse> {
        // Wraps the single path in a list and passes no SyncState. ResultExtractor then turns an
        // empty result list into an ApiException.
        return uploadImages(
            ArrayList<String>(1).apply { add(path) },
            type,
            target,
            null,
            accessToken
        )
            .map(ResultExtractor)
    }

    /**
     * 上传图片组
     *
     * @param paths 路径
     * @return 图片组
     */
    fun uploadImages(
        paths: ArrayList<String>,
        type: Int,
        target: Int,
        syncState: SyncState?,
        accessToken: String? = null
    ): Observable<ArrayList<UploadPhotoResponse?>> {
        // Start time for TokenStampListener, which records how long the token request took.
        val begin: Long = System.currentTimeMillis()
        // The one credential fetched here is shared by every path in the batch. No upload begins
        // until it arrives.
        return RetrofitManager.buildService(UploadApi::class.java)
            .getStsToken(target, accessToken)
            .doOnNext(TokenStampListener(syncState, begin))
            .flatMap(PhotoListUploader(paths, syncState, type))
    }

    /**
     * Nothing is sent until subscription. Compression, the file size read and the bounds decoding
     * still run as soon as this is called.
     */
    private fun uploadImageWithToken(
        imageSTSToken: ImageSTSToken,
        range: SyncState.Range,
        compress: Boolean
    ): Observable<UploadPhotoResponse> {
        val token = imageSTSToken.token
        // A missing credential part yields a default response instead of an error, so the rest of
        // the batch goes on. ListAppender drops it if isEmpty reports it empty.
        if (token == null
            || TextUtils.isEmpty(token.accessKeyId)
            || TextUtils.isEmpty(token.accessKeySecret)
            || TextUtils.isEmpty(token.securityToken)
            || TextUtils.isEmpty(token.folder)
        ) {
            return Observable.just(UploadPhotoResponse())
        }
        var objectKey: String
        val file: File?
        val uploadFilePath: String
        // compress is true only when the caller's type is 0.
        if (compress) {
            file = ImageCompressor.compressImage(imageSTSToken.path)
            if (file == null || !file.exists()) {
                return Observable.just(UploadPhotoResponse())
            }
            uploadFilePath = file.path
            // The key is the token folder joined to the MD5 of the compressed file's path. For
            // example, folder "img" and hash "<hash>" give "img/<hash>.png", so the same path
            // always maps to the same key.
            objectKey =
                File(token.folder, Md5Utils.md5(uploadFilePath)).path
            if (!objectKey.endsWith(".png")) objectKey += ".png"
        } else {
            // Uncompressed files are uploaded as they are and get an .mp3 suffix instead.
            file = File(imageSTSToken.path)
            uploadFilePath = file.path
            objectKey =
                File(token.folder, Md5Utils.md5(uploadFilePath)).path
            if (!objectKey.endsWith(".mp3")) objectKey += ".mp3"
        }
        if (file == null || objectKey == null) {
            throw ApiException(-1, "上传路径错误", "")
        }
        val credentialProvider =
            OSSStsTokenCredentialProvider(
                token.accessKeyId,
                token.accessKeySecret,
                token.securityToken
            )
        // This client uses 15 s connect and socket timeouts, allows up to 8 parallel requests and
        // retries twice on error.
        val conf = ClientConfiguration()
        conf.setConnectionTimeout(15 * 1000)
        conf.setSocketTimeout(15 * 1000)
        conf.setMaxConcurrentRequest(8)
        conf.setMaxErrorRetry(2)
        // A new client is built for every file. The token's endPoint is used, and
        // AppConfig.ossHost is only the fallback when it is empty.
        val ossService = OSSClient(
            AppUtils.application,
            if (TextUtils.isEmpty(
                    token.endPoint
                )
            ) AppConfig.ossHost else token.endPoint, credentialProvider, conf
        )
        // Range.start holds the file size in bytes, not a time. Range.end later holds the upload
        // duration in milliseconds.
        range.start = file.length()
        val put = PutObjectRequest(token.bucket, objectKey, uploadFilePath)
        // Asks the SDK to verify the upload with a CRC64 checksum.
        put.setCRC64(OSSRequest.CRC64Config.YES)
        // Built before sending, so UploadEmitter can emit it unchanged on success. content_url
        // joins host and key with no separator, so host must end with one.
        val response = buildPhotoResponse(token, objectKey, file)
        val uploadStartTime = System.currentTimeMillis()
        return Observable.create<UploadPhotoResponse>(
            UploadEmitter(
                ossService,
                put,
                range,
                uploadStartTime,
                response
            )
        )
    }

    /**
     * Decodes only the header for width and height. If decoding fails, BitmapFactory leaves
     * outWidth and outHeight at -1.
     */
    private fun buildPhotoResponse(token: STSToken, objectKey: String, file: File): UploadPhotoResponse {
        val exif = ImageCompressor.getCompressedExifJson(file)
        // 只读取图片尺寸，不加载像素
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.path, options)
        val width = options.outWidth
        val height = options.outHeight

        return UploadPhotoResponse(
            ossKey = objectKey,
            content_url = token.host + objectKey,
            local_exif = exif,
            imageWidth = width,
            imageHeight = height
        )
    }

    /**
     * 上传文件
     *
     * @param path 文件地址
     * @return 观察者
     */
    fun uploadFile(path: String): Observable<UploadPhotoResponse> {
        // observeOn moves compression and the request off the caller's thread onto the IO pool.
        return Observable.just(path)
            .observeOn(Schedulers.io())
            .concatMap(FileUploader)
    }

    /**
     * 下载文件
     *
     * @param url 下载地址
     * @return 观察者
     */
    fun downloadFile(url: String, saveFile: String): Observable<InputStream> {
        // The body stream is opened on IO and written to disk on the computation pool, then
        // delivered on the main thread.
        return RetrofitManager.buildService(UploadApi::class.java)
            .downloadUrl(url)
            .observeOn(Schedulers.io())
            .map(StreamMapper)
            .observeOn(Schedulers.computation())
            .doOnNext(FileSaver(saveFile))
            .observeOn(AndroidSchedulers.mainThread())
    }

    private object ResultExtractor : Function<ArrayList<UploadPhotoResponse?>, UploadPhotoResponse> {
        override fun apply(it: ArrayList<UploadPhotoResponse?>): UploadPhotoResponse {
            // Takes the first kept response. It throws when every response was dropped, for
            // example when the credential was incomplete.
            return it.getOrNull(0) ?: throw ApiException(-1, "上传失败", "上传失败")
        }
    }

    private class TokenStampListener(val syncState: SyncState?, val startTime: Long) :
        Consumer<STSToken> {
        override fun accept(t: STSToken) {
            // Stores the token-fetch duration in the field named version. A start at 1000 ms and a
            // token at 1350 ms give 350.
            syncState?.version = (System.currentTimeMillis() - startTime)
        }
    }

    private class PhotoListUploader(
        val list: ArrayList<String>,
        val syncState: SyncState?,
        val type: Int
    ) : Function<STSToken, Observable<ArrayList<UploadPhotoResponse?>>> {
        override fun apply(stsToken: STSToken): Observable<ArrayList<UploadPhotoResponse?>> {
            // concatMap subscribes to one upload at a time on the IO pool, so results keep path
            // order. collect emits a single list only after all finish, and any upload error fails
            // the whole batch.
            return Observable.fromIterable<String>(list)
                .observeOn(Schedulers.io())
                .concatMap { path ->
                    val range = SyncState.Range()
                    // The Range is registered before its upload starts, so ranges stay in path
                    // order even if an upload fails.
                    syncState?.ranges?.add(range)
                    uploadImageWithToken(
                        ImageSTSToken(path, stsToken),
                        range,
                        type == 0
                    )
                }
                .collect<ArrayList<UploadPhotoResponse?>>(
                    { ArrayList(list.size) },
                    ListAppender
                )
                .toObservable()
        }

        private object ListAppender : BiConsumer<ArrayList<UploadPhotoResponse?>, UploadPhotoResponse?> {
            override fun accept(t1: ArrayList<UploadPhotoResponse?>, t2: UploadPhotoResponse?) {
                // Null or empty responses are skipped. The list can therefore be shorter than the
                // path list, and its indexes need not match the paths.
                if (t2 != null && !t2.isEmpty()) {
                    t1.add(t2)
                }
            }
        }
    }

    private class UploadEmitter(
        val client: OSSClient,
        val request: PutObjectRequest,
        val range: SyncState.Range,
        val startTime: Long,
        val response: UploadPhotoResponse
    ) : ObservableOnSubscribe<UploadPhotoResponse> {
        override fun subscribe(emitter: ObservableEmitter<UploadPhotoResponse>) {
            // The SDK calls back on its own thread, and the emitter is completed or failed from
            // there.
            val task = client.asyncPutObject(request, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                    val uploadEndTime: Long = System.currentTimeMillis()
                    // Measured from when uploadImageWithToken built the request, so the duration
                    // includes any wait before subscription.
                    range.end = (uploadEndTime - startTime)
                    emitter.onNext(response)
                    emitter.onComplete()
                }

                override fun onFailure(
                    request: PutObjectRequest,
                    clientException: ClientException?,
                    serviceException: ServiceException?
                ) {
                    // When both exceptions are present, the service exception's text replaces the
                    // client one. With neither, the message stays empty.
                    var msg = ""
                    clientException?.also {
                        it.printStackTrace()
                        msg = it.toString()
                    }
                    serviceException?.also {
                        msg = it.toString()
                    }
                    // tryOnError does nothing once the subscriber has disposed, so a late failure
                    // is not routed to the global error handler.
                    emitter.tryOnError(
                        Throwable(msg)
                    )
                }
            })
            // Disposing the subscription cancels the SDK upload task.
            emitter.setCancellable { task.cancel() }
        }

    }

    private object FileUploader : Function<String, Observable<UploadPhotoResponse>> {

        override fun apply(path: String): Observable<UploadPhotoResponse> {
            // When buildImagePart gives null, the result is a default response rather than an
            // error.
            val file = ImageCompressor.compressImage(path)
            val imagePart = ImageCompressor.buildImagePart(file, "uploadFile")
            return if (imagePart != null) {
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                // Bounds are read from the compressed file, so SizeFiller reports the uploaded
                // dimensions, not the original ones.
                BitmapFactory.decodeFile(file.path, options)

                RetrofitManager.buildService(UploadApi::class.java)
                    .uploadPhotos(imagePart)
                    .map(SizeFiller(options))
            } else {
                Observable.just(UploadPhotoResponse())
            }
        }

        private class SizeFiller(private val options: BitmapFactory.Options) :
            Function<UploadPhotoResponse, UploadPhotoResponse> {
            override fun apply(it: UploadPhotoResponse): UploadPhotoResponse {
                // Overwrites the server response's size fields in place.
                return it.apply {
                    imageWidth = options.outWidth
                    imageHeight = options.outHeight
                }
            }
        }
    }


    private object StreamMapper : Function<ResponseBody, InputStream> {
        override fun apply(it: ResponseBody): InputStream {
            return it.byteStream()
        }
    }

    private class FileSaver(private val saveFile: String) : Consumer<InputStream> {
        override fun accept(inputStream: InputStream) {
            val bytes = inputStream.readBytes()
            // Reads the whole body into memory, creates any missing parent folders and overwrites
            // a file already at saveFile.
            File(saveFile).apply { parentFile?.mkdirs() }.writeBytes(bytes)
        }
    }
}
