package app.video.download;

import com.liulishuo.filedownloader.BaseDownloadTask;

/**
 * Progress of one resource download, keyed by the resource id. Every hook does nothing unless
 * overridden.
 */
public abstract class DownloadListener {

    public void onStart(int resId, long beginOffset, long total, int progress) {
    }

    public void onProgress(int resId, long soFarBytes, long totalBytes, long speedBytes, int totalProgress) {
    }

    public void onFinish(int resId, String path) {
    }

    public void onError(BaseDownloadTask task, Throwable e) {
    }
}
