package music.download;

import app.video.download.DownloadDatabase;
import app.video.download.DownloadRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The music catalog: the music entries (effect type 5) stored in the download records.
 */
public class PickCallback {

    public List<MusicInfo2> getMusicList() {
        List<MusicInfo2> musics = new ArrayList<>();
        for (DownloadRecord record : DownloadDatabase.getInstance().getDao().getRecordsByType(5)) {
            musics.add(new MusicInfo2(record.getKey(), record.getName(), record.getFileId()));
        }
        return musics;
    }
}
