/*
 * Builds two lists of music wrapped as SelectableItem and delivers each through the one
 * DownloadListener in the listener field. refreshRemote runs a LocalMusicLoader on AsyncTask's
 * shared thread pool and passes every result to onRemoteLoaded as selected. loadLocal matches
 * PickCallback's music list against the database's download records of type 5 and delivers it to
 * onLocalLoaded, selecting an item only when its recorded file is still on disk. The listener is
 * read at delivery time, so it must be set before results arrive. requestPlayInfo checks network
 * and free space before sending a GET for one track.
 */
package music.download;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.aliyun.common.utils.CommonUtil;
import com.aliyun.common.utils.ToastUtil;
import com.aliyun.qupaiokhttp.HttpRequest;
import com.aliyun.qupaiokhttp.StringHttpRequestCallback;

import app.video.download.DownloadDatabase;
import app.video.download.DownloadRecord;

import cn.com.cybetix.pick.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager2 {
    public interface DownloadListener {
        void onRemoteLoaded(List<SelectableItem<MusicInfo2>> musics);
        void onLocalLoaded(List<SelectableItem<MusicInfo2>> musics);
    }
    public DownloadListener listener;
    public final Context context;

    public LocalMusicLoader downloader;
    public DownloadManager2(Context context) {
        this.context = context;
        this.downloader = new LocalMusicLoader(context);
    }

    public void refreshRemote() {
        // A new loader is created for each refresh because an AsyncTask instance can be executed
        // only once.
        downloader = new LocalMusicLoader(context);
        downloader.setCallback(new LocalMusicLoader.LoadCallback() {
            @Override public void onResProgress(ArrayList<MusicInfo2> musicInfos) {
                List<SelectableItem<MusicInfo2>> total = new ArrayList<SelectableItem<MusicInfo2>>();
                for (MusicInfo2 info : musicInfos) {
                    // Every remote entry starts selected; there is no file check on this path.
                    SelectableItem<MusicInfo2> item = new SelectableItem<MusicInfo2>(info, true);
                    total.add(item);
                }

                if (listener != null) {
                    listener.onRemoteLoaded(total);
                }
            }
        });
        downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void loadLocal() {
    List<SelectableItem<MusicInfo2>> downloaded = new ArrayList<>();

    PickCallback pickCallback = new PickCallback();
        List<MusicInfo2> localMusics = pickCallback.getMusicList();
        // Only records of type 5 are considered.
        List<DownloadRecord> downloadRecords = DownloadDatabase.getInstance().getDao().getRecordsByType(5);
        // select every music whose downloaded file still exists
        for (MusicInfo2 item : localMusics) {
            SelectableItem<MusicInfo2> target = new SelectableItem<>(item, false);
            // The loop does not break, so when two records match one file id and both files exist,
            // the path of the later record is the one kept.
            for (DownloadRecord record : downloadRecords) {
                if (item.getFileId().equals(record.getFileId())
                        && record.getPath() != null && new File(record.getPath()).exists()) {
                    item.setPath(record.getPath());
                    target.setSelected(true);
                }
            }
            downloaded.add(target);
        }

    if (listener != null) {
        listener.onLocalLoaded(downloaded);
    }
}

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void reload() {
        refreshRemote();
        loadLocal();
    }


    public void requestPlayInfo(MusicInfo2 musicInfo, app.video.download.DownloadListener callback) {
        if (!CommonUtil.hasNetwork(context)) {
            ToastUtil.showToast(context, R.string.load_imageset_failed_cause_network);
            return;
        }
        // The request is refused when SDFreeSize reports less than 10000000.
        if (CommonUtil.SDFreeSize() < 10000000) {
            Toast.makeText(context, R.string.toast_sd_has_no_space,Toast.LENGTH_SHORT).show();
            return;
        }
        // The file id replaces the %s inside the JSON value of the play_info_get query parameter.
        String playInfoUrl = String.format("https://demo-vod.cn-shanghai.aliyuncs.com/voddemo/XiamiApiMltpMusicPlayinfo?BusinessType=vodsdk&TerminalType=pc&DeviceModel=iPhone9,2&UUID=59ECA-4193-4695-94DD-7E1247288&AppVersion=1.0.0&play_info_get={\"music_id\":\"%s\"}", musicInfo.getFileId());
        HttpRequest.get(playInfoUrl, new StringHttpRequestCallback() {});
    }
}
