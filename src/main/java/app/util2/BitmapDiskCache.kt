/*
 * Stores bitmaps as JPEG entries in a lazily opened DiskLruCache under the app cache directory.
 * saveBitmap and saveBitmapSafely route to writeBitmap, moving the work off the main thread when
 * called there, and getCacheFile maps a key back to its file. The cache is opened once by the
 * synchronized getDiskCache and kept in the diskCache field, so every read and write goes through
 * that method first.
 */
package app.util2

import android.content.Context
import android.graphics.Bitmap
import android.os.Looper
import org.jetbrains.anko.doAsyncResult
import java.io.BufferedOutputStream
import java.io.File
import java.io.IOException
import java.io.OutputStream

object BitmapDiskCache {

    /** The object itself, for callers that reach it as `BitmapDiskCache.instance`. */
    @JvmField
    val instance: BitmapDiskCache = this

    var diskCache: com.jakewharton.disklrucache.DiskLruCache? = null
    fun saveBitmapSafely(context: Context, name: String, bitmap: Bitmap, recycleAfterCompress: Boolean): Boolean? =
            if (Looper.myLooper() != Looper.getMainLooper()) {
                writeBitmap(context, name, bitmap, recycleAfterCompress)
            } else {
                // On the main thread the write runs on a background executor, but get() still
                // waits for its result before returning.
                context.doAsyncResult { writeBitmap(context, name, bitmap, recycleAfterCompress) }.get()
            }


    /**
     * 保存图片到内部缓存
     */
    fun saveBitmap(context: Context, name: String, bitmap: Bitmap): Boolean? {
        return saveBitmapSafely(context, name, bitmap, true)
    }

    private fun writeBitmap(context: Context, key: String, bitmap: Bitmap, recycleAfterCompress: Boolean): Boolean {
        val diskCache = getDiskCache(context)
        var ret = false
        if (diskCache != null) {
            if (isInvalidBitmap(bitmap)) return false
            var fop: OutputStream? = null
            // edit returns null while another edit of the same key is open, so the write is
            // skipped with false.
            val editor = diskCache.edit(key) ?: return false
            try {
                fop = BufferedOutputStream(editor.newOutputStream(0))
                ret = bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fop)
                fop.close()
                fop = null
                // The entry is committed only when compress succeeds; otherwise it is aborted.
                if (ret) editor.commit() else editor.abort()
                // Recycling follows both commit and abort, so a failed compress still frees the
                // bitmap; an IOException skips it.
                if (recycleAfterCompress && !bitmap.isRecycled) {
                    bitmap.recycle()
                }
            } catch (e: IOException) {
                editor.abort()
                e.printStackTrace()
            } finally {
                try {
                    fop?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
        return ret
    }


    /**
     * 根据key获取缓存图片
     */
    fun getCacheFile(context: Context, name: String): File? {
        val diskCache = getDiskCache(context)
        // DiskLruCache keeps value index 0 of key k as file "k.0"; the File is returned whether or
        // not the entry exists.
        return if (diskCache != null) File(diskCache.directory, name + ".0") else null
    }

    /**
     * 得到文件缓存对象
     */
    @Synchronized
    fun getDiskCache(context: Context): com.jakewharton.disklrucache.DiskLruCache? {
        if (diskCache == null) {
            try {
                // Version 1, one value per entry and a 10 MiB (10485760 byte) limit; on
                // IOException the field stays null and the next call retries.
                diskCache = com.jakewharton.disklrucache.DiskLruCache.open(File(context.cacheDir, "temp_file_cache"), 1, 1, (1024 * 1024 * 10).toLong())
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return diskCache
    }

    fun isInvalidBitmap(bitmap: Bitmap?): Boolean {
        return bitmap == null || bitmap.width == 0 || bitmap.height == 0
    }


}
