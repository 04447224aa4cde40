/*
 * Fetches resource and MV lists from a URL through ResourceClient, and reads stored ones back from
 * DownloadDatabase. The three query methods share one pattern: build a column list, filter rows by
 * an effectType value, walk the cursor, skip rows whose description is "assets", copy the columns
 * into a model object and close the cursor. init must run before the load methods so that the
 * application package name is set; until then packageName is null.
 */
package app.resource.loader;

import android.content.Context;
import android.database.Cursor;

import com.aliyun.svideo.sdk.external.struct.form.IMVForm;
import com.aliyun.svideo.sdk.external.struct.form.ResourceForm;

import app.video.download.DownloadDatabase;
import app.video.download.DownloadRecord;
import app.video.editor.common.request.ResourceClient;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResourceRepository {

    public ResourceClient client;
    /**
     * Application package name taken from the Context in init and sent with every fetch.
     */
    public String packageName;

    public ResourceRepository() {
        client = new ResourceClient();
    }

    public void init(Context context) {
        packageName = context.getApplicationInfo().packageName;
    }


    /**
     * Asks the client for a ResourceForm list from url, parsed through the anonymous
     * TypeReference. The return value is always 0.
     */
    public int loadResources(String url, final ResultCallback<ResourceForm> callback) {
        client.fetchResources(url, packageName, new TypeReference<List<ResourceForm>>() {
        });
        return 0;
    }


    /**
     * Returns a DownloadRecord for each row with the given effectType. The list is empty when no
     * rows match or when every match is an "assets" row.
     */
    public List<DownloadRecord> queryEffectsByType(int effectType) {
        List<DownloadRecord> resultList = new ArrayList<>();
        // Every name read with getColumnIndex below must be in this list, so a new field needs its
        // column added here as well.
        List<String> columns = new ArrayList<String>();
        columns.add("icon");
        columns.add("description");
        columns.add("id");
        columns.add("isnew");
        columns.add("level");
        columns.add("name");
        columns.add("preview");
        columns.add("sort");
        columns.add("previewmp4");
        columns.add("previewpic");
        columns.add("key");
        columns.add("duration");
        // The filter value is sent as text, so effectType 4 becomes "4".
        HashMap<String, String> where = new HashMap<>();
        where.put("effectType", String.valueOf(effectType));
        Cursor cursor = DownloadDatabase.getInstance().getDao().query(where, columns);
        while (cursor.moveToNext()) {
            DownloadRecord resource = new DownloadRecord();
            resource.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
            // Description is checked before the other fields are read, so a skipped row costs no
            // further reads. The icon already set is dropped together with the object.
            String description = cursor.getString(cursor.getColumnIndex("description"));
            if ("assets".equals(description)) { // 过滤assets数据
                continue;
            }
            resource.setDescription(description);
            resource.setId(cursor.getInt(cursor.getColumnIndex("id")));
            resource.setIsNew(cursor.getInt(cursor.getColumnIndex("isnew")));
            resource.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
            resource.setName(cursor.getString(cursor.getColumnIndex("name")));
            resource.setPreview(cursor.getString(cursor.getColumnIndex("preview")));
            resource.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
            resource.setPreviewMp4(cursor.getString(cursor.getColumnIndex("previewmp4")));
            resource.setPreviewPic(cursor.getString(cursor.getColumnIndex("previewpic")));
            resource.setKey(cursor.getString(cursor.getColumnIndex("key")));
            resource.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
            resultList.add(resource);
        }
        cursor.close();
        return resultList;
    }


    /**
     * Same mapping as queryEffectsByType, but fixed to effectType 2, producing ResourceForm from
     * fewer columns. The preview column is stored as the preview URL.
     */
    public List<ResourceForm> queryResources() {
        List<ResourceForm> resultList = new ArrayList<>();
        List<String> columns = new ArrayList<String>();
        columns.add("icon");
        columns.add("description");
        columns.add("id");
        columns.add("isnew");
        columns.add("level");
        columns.add("name");
        columns.add("preview");
        columns.add("sort");
        HashMap<String, String> where = new HashMap<>();
        where.put("effectType", String.valueOf(2));
        Cursor cursor = DownloadDatabase.getInstance().getDao().query(where, columns);
        while (cursor.moveToNext()) {
            ResourceForm resource = new ResourceForm();
            resource.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
            String description = cursor.getString(cursor.getColumnIndex("description"));
            if ("assets".equals(description)) { // 过滤assets数据
                continue;
            }
            resource.setDescription(description);
            resource.setId(cursor.getInt(cursor.getColumnIndex("id")));
            resource.setIsNew(cursor.getInt(cursor.getColumnIndex("isnew")));
            resource.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
            resource.setName(cursor.getString(cursor.getColumnIndex("name")));
            resource.setPreviewUrl(cursor.getString(cursor.getColumnIndex("preview")));
            resource.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
            resultList.add(resource);
        }
        cursor.close();
        return resultList;
    }


    /**
     * Same as loadResources but parses an IMVForm list. It always returns 0.
     */
    public int loadMvs(String url, final ResultCallback<IMVForm> callback) {
        client.fetchMvs(url, packageName, new TypeReference<List<IMVForm>>() {
        });
        return 0;
    }


    /**
     * Reads effectType 3 rows into IMVForm, taking the form's type from the subtype column. Like
     * the other queries, it skips "assets" rows.
     */
    public List<IMVForm> queryMvs() {
        List<IMVForm> resultList = new ArrayList<>();
        List<String> columns = new ArrayList<String>();
        columns.add("tag");
        columns.add("cat");
        columns.add("id");
        columns.add("subtype");
        columns.add("level");
        columns.add("name");
        columns.add("description");
        columns.add("previewpic");
        columns.add("previewmp4");
        columns.add("sort");
        columns.add("duration");
        columns.add("key");
        columns.add("icon");
        HashMap<String, String> where = new HashMap<>();
        where.put("effectType", String.valueOf(3));
        Cursor cursor = DownloadDatabase.getInstance().getDao().query(where, columns);
        List<Integer> mvList = new ArrayList<>();
        while (cursor.moveToNext()) {
            IMVForm mvForm = new IMVForm();
            mvForm.setTag(cursor.getString(cursor.getColumnIndex("tag")));
            mvForm.setCat(cursor.getInt(cursor.getColumnIndex("cat")));
            mvForm.setId(cursor.getInt(cursor.getColumnIndex("id")));
            String description = cursor.getString(cursor.getColumnIndex("description"));
            if ("assets".equals(description)) { //过滤assets数据
                continue;
            }
            mvForm.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
            mvForm.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
            mvForm.setName(cursor.getString(cursor.getColumnIndex("name")));
            String previewPicUrl = cursor.getString(cursor.getColumnIndex("previewpic"));
            mvForm.setPreviewPic(previewPicUrl);
            String previewMp4 = cursor.getString(cursor.getColumnIndex("previewmp4"));
            mvForm.setPreviewMp4(previewMp4);
            mvForm.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
            mvForm.setType(cursor.getInt(cursor.getColumnIndex("subtype")));
            mvForm.setKey(cursor.getString(cursor.getColumnIndex("key")));
            mvForm.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
            resultList.add(mvForm);
            mvList.add(mvForm.getId());
        }
        cursor.close();
        return resultList;
    }

    /**
     * Empty type, used only as the callback parameter type of the load methods.
     */
    public interface ResultCallback<T> {
    }
}
