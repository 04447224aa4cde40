/*
 * Runs a media-store query for audio entries whose music flag is not 0 on a background thread,
 * turning each row's id, title and data path into a MusicInfo2. The finished list goes to the
 * callback on the main thread. The cursor is closed after the rows are read.
 */
package music.download;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * Lists the music files on the device (the media store's audio entries marked as music) off the
 * main thread and hands them to the callback.
 */
public class LocalMusicLoader extends AsyncTask<Void, Void, ArrayList<MusicInfo2>> {

    public interface LoadCallback {
        void onResProgress(ArrayList<MusicInfo2> musicInfos);
    }

    private final Context context;
    private LoadCallback callback;

    public LocalMusicLoader(Context context) {
        // Holding the application context keeps the task from referencing the calling activity.
        this.context = context.getApplicationContext();
    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected ArrayList<MusicInfo2> doInBackground(Void... voids) {
        ArrayList<MusicInfo2> musics = new ArrayList<>();
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA};
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"}, null);
        if (cursor == null) {
            // If the query returns no cursor, the callback still gets an empty list.
            return musics;
        }
        while (cursor.moveToNext()) {
            String id = cursor.getString(0);
            // The row id is passed as both the first and the third constructor argument.
            MusicInfo2 info = new MusicInfo2(id, cursor.getString(1), id);
            info.setPath(cursor.getString(2));
            musics.add(info);
        }
        cursor.close();
        return musics;
    }

    @Override
    protected void onPostExecute(ArrayList<MusicInfo2> musicInfos) {
        // The callback is read only at delivery, so one set after execute still receives the list;
        // with none set, the result is dropped.
        if (callback != null) {
            callback.onResProgress(musicInfos);
        }
    }
}
