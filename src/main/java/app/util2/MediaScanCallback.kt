/*
 * Decorates a file callback: each result goes to the wrapped callback first, then a non-null file
 * is announced to the media scanner by broadcast, so media apps can find it.
 */
package app.util2

import android.content.Intent
import android.net.Uri
import app.update.AppContext
import java.io.File

class MediaScanCallback(private val callBack: ResultCallback<File>): ResultCallback<File> {

    override fun onSuccess(result: File?) {
        callBack.onSuccess(result)
        // Media scan
        result?.let {
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            intent.data = Uri.fromFile(it)
            AppContext.getContext()?.sendBroadcast(intent)
        }
    }

    override fun onError(error: Throwable?) {
        callBack.onError(error)
    }

}
