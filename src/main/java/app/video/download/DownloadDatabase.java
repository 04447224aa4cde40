/*
 * Keeps one SQLite table of downloadable editor resources keyed by id and turns a stored record
 * into a FileDownloader task. ResourceClient fills the table through Dao.insert. createTask then
 * reads the record back with getRecord and downloads its url. On completion it writes the final
 * file path into the row with updatePath before notifying the DownloadListener. Because insert
 * reuses a stored path when the incoming record has none, refreshing the resource list keeps what
 * has already been downloaded, and getInstance is what sets up FileDownloader.
 */
package app.video.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import cn.com.cybetix.pick.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Download records of the editor resources (effects, MVs, music), one table keyed by resource id,
 * and the FileDownloader tasks that fetch them.
 */
public class DownloadDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "download_records.db";
    private static final String TABLE = "download_record";

    /**
     * The single helper, built lazily by getInstance under the class lock; only this class can
     * assign it.
     */
    private static DownloadDatabase instance;

    private final Context context;
    private final Dao dao;

    private DownloadDatabase(Context context) {
        // Schema version 1; onCreate builds the table on first open.
        super(context, DB_NAME, null, 1);
        this.context = context;
        this.dao = new Dao(this);
    }

    /**
     * Reads the application from AppUtils, so it must not run before that has been set;
     * FileDownloader is set up once, with the same context, before the helper exists.
     */
    public static synchronized DownloadDatabase getInstance() {
        if (instance == null) {
            Context context = AppUtils.getApplication();
            FileDownloader.setup(context);
            instance = new DownloadDatabase(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id column is the primary key, so each resource id has at most one row and an insert
        // with replace overwrites it.
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + "id INTEGER PRIMARY KEY, fileId TEXT, effectType INTEGER, url TEXT, path TEXT, "
                + "icon TEXT, description TEXT, isnew INTEGER, level INTEGER, name TEXT, preview TEXT, "
                + "sort INTEGER, previewmp4 TEXT, previewpic TEXT, key TEXT, duration INTEGER, "
                + "tag TEXT, cat INTEGER, subtype INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Dao getDao() {
        return dao;
    }

    /**
     * A task that downloads the record's url to its path (the app's download folder when the
     * record has none). Null when no record with this id is stored.
     */
    public BaseDownloadTask createTask(final int resId, final DownloadListener listener) {
        final DownloadRecord record = dao.getRecord(resId);
        // A record stored without a url also yields null, not only a missing id.
        if (record == null || record.getUrl() == null) {
            return null;
        }
        String path = record.getPath();
        if (path == null) {
            // Default target: a file named after the id in the download folder under the app's
            // files directory, e.g. id 42 goes to files/download/42.
            path = new File(new File(context.getFilesDir(), "download"), String.valueOf(resId)).getAbsolutePath();
        }
        return FileDownloader.getImpl().create(record.getUrl()).setPath(path).setListener(new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void started(BaseDownloadTask task) {
                // The start is reported with offset 0 and progress 0; only the total comes from
                // the task.
                listener.onStart(resId, 0, task.getLargeFileTotalBytes(), 0);
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Percent done, multiplied in long so large files do not overflow int: 5,000,000
                // of 20,000,000 bytes gives 25; a zero or negative total gives 0.
                int progress = totalBytes > 0 ? (int) (soFarBytes * 100L / totalBytes) : 0;
                // The task's speed is multiplied by 1024 before it is passed on as speedBytes.
                listener.onProgress(resId, soFarBytes, totalBytes, task.getSpeed() * 1024L, progress);
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                // The path is stored before the listener is told, so code reacting to onFinish
                // already finds it in the table.
                dao.updatePath(resId, task.getTargetFilePath());
                listener.onFinish(resId, task.getTargetFilePath());
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // Errors carry the task and its cause rather than the resource id.
                listener.onError(task, e);
            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }
        });
    }

    /**
     * Reads and writes the records; values always go in as query arguments.
     */
    public static class Dao {
        private final SQLiteOpenHelper helper;

        Dao(SQLiteOpenHelper helper) {
            this.helper = helper;
        }

        /**
         * Rows whose columns equal the given values, with only the listed columns.
         */
        public Cursor query(Map<String, String> where, List<String> columns) {
            // Builds one "column = ?" per map entry joined by AND, in the map's iteration order,
            // e.g. effectType and id give "effectType = ? AND id = ?"; an empty map selects every
            // row. The caller owns the returned cursor and must close it.
            StringBuilder selection = new StringBuilder();
            List<String> args = new ArrayList<>();
            for (Map.Entry<String, String> entry : where.entrySet()) {
                if (selection.length() > 0) {
                    selection.append(" AND ");
                }
                selection.append(entry.getKey()).append(" = ?");
                args.add(entry.getValue());
            }
            return helper.getReadableDatabase().query(TABLE, columns.toArray(new String[0]),
                    selection.length() > 0 ? selection.toString() : null, args.toArray(new String[0]),
                    null, null, null);
        }

        public List<DownloadRecord> getRecordsByType(int effectType) {
            List<DownloadRecord> records = new ArrayList<>();
            // Reads every row of the type in the order SQLite returns them; no match gives an
            // empty list.
            Cursor cursor = helper.getReadableDatabase().query(TABLE, null, "effectType = ?",
                    new String[]{String.valueOf(effectType)}, null, null, null);
            while (cursor.moveToNext()) {
                records.add(read(cursor));
            }
            cursor.close();
            return records;
        }

        DownloadRecord getRecord(int id) {
            Cursor cursor = helper.getReadableDatabase().query(TABLE, null, "id = ?",
                    new String[]{String.valueOf(id)}, null, null, null);
            // Only the first row is read; the id key allows no more than one.
            DownloadRecord record = cursor.moveToFirst() ? read(cursor) : null;
            cursor.close();
            return record;
        }

        /**
         * Stores the record, replacing one with the same id.
         */
        public void insert(DownloadRecord record) {
            ContentValues values = new ContentValues();
            values.put("id", record.getId());
            values.put("fileId", record.getFileId());
            values.put("effectType", record.getEffectType());
            values.put("url", record.getUrl());
            String path = record.getPath();
            // Keeps the path already stored for this id when the new record has none, so
            // re-inserting fetched metadata does not forget a finished download.
            if (path == null) {
                Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"path"}, "id = ?",
                        new String[]{String.valueOf(record.getId())}, null, null, null);
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
            values.put("path", path);
            values.put("icon", record.getIcon());
            values.put("description", record.getDescription());
            values.put("isnew", record.getIsNew());
            values.put("level", record.getLevel());
            values.put("name", record.getName());
            values.put("preview", record.getPreview());
            values.put("sort", record.getSort());
            values.put("previewmp4", record.getPreviewMp4());
            values.put("previewpic", record.getPreviewPic());
            values.put("key", record.getKey());
            values.put("duration", record.getDuration());
            // Replace deletes the old row with this id and inserts the new one.
            helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        /**
         * Changes only the path; with no row for the id nothing is written.
         */
        void updatePath(int id, String path) {
            ContentValues values = new ContentValues();
            values.put("path", path);
            helper.getWritableDatabase().update(TABLE, values, "id = ?", new String[]{String.valueOf(id)});
        }

        /**
         * Columns are looked up by name, so the cursor must carry every column read here;
         * getColumnIndexOrThrow throws IllegalArgumentException otherwise.
         */
        private static DownloadRecord read(Cursor cursor) {
            DownloadRecord record = new DownloadRecord();
            record.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
            record.setFileId(cursor.getString(cursor.getColumnIndexOrThrow("fileId")));
            record.setEffectType(cursor.getInt(cursor.getColumnIndexOrThrow("effectType")));
            record.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
            record.setPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
            record.setIcon(cursor.getString(cursor.getColumnIndexOrThrow("icon")));
            record.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
            record.setIsNew(cursor.getInt(cursor.getColumnIndexOrThrow("isnew")));
            record.setLevel(cursor.getInt(cursor.getColumnIndexOrThrow("level")));
            record.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            record.setPreview(cursor.getString(cursor.getColumnIndexOrThrow("preview")));
            record.setSort(cursor.getInt(cursor.getColumnIndexOrThrow("sort")));
            record.setPreviewMp4(cursor.getString(cursor.getColumnIndexOrThrow("previewmp4")));
            record.setPreviewPic(cursor.getString(cursor.getColumnIndexOrThrow("previewpic")));
            record.setKey(cursor.getString(cursor.getColumnIndexOrThrow("key")));
            record.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
            return record;
        }
    }
}
