/*
 * Downloads a resource list over HTTP and turns each array entry into a DownloadRecord written
 * through DownloadDatabase.Dao. The three public methods differ only in the effect type they pass
 * to fetch.
 */
package app.video.editor.common.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.aliyun.qupaiokhttp.HttpRequest;
import com.aliyun.qupaiokhttp.StringHttpRequestCallback;

import app.video.download.DownloadDatabase;
import app.video.download.DownloadRecord;

/**
 * Fetches a resource list (a JSON array) from the server and stores each entry as a download
 * record of the matching effect type: 2 for resources, 3 for MVs, or the type asked for.
 */
public class ResourceClient {

    public void fetchResources(String url, String packageName, TypeReference<?> type) {
        fetch(2, url, packageName);
    }

    public void fetchMvs(String url, String packageName, TypeReference<?> type) {
        fetch(3, url, packageName);
    }

    public void fetchResourcesByType(int effectType, String url, String packageName, TypeReference<?> type) {
        fetch(effectType, url, packageName);
    }

    private void fetch(final int effectType, String url, String packageName) {
        // Adds packageName with & when the url already has a query and with ? otherwise: a/b
        // becomes a/b?packageName=p, and a/b?x=1 becomes a/b?x=1&packageName=p.
        String requestUrl = url + (url.contains("?") ? "&" : "?") + "packageName=" + packageName;
        HttpRequest.get(requestUrl, new StringHttpRequestCallback() {
            @Override
            protected void onSuccess(String body) {
                // A null array result stores nothing; the loop below also stores nothing for an
                // empty array.
                JSONArray array = JSON.parseArray(body);
                if (array == null) {
                    return;
                }
                DownloadDatabase.Dao dao = DownloadDatabase.getInstance().getDao();
                for (int i = 0; i < array.size(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    DownloadRecord record = new DownloadRecord();
                    // getIntValue and getLongValue give 0 for missing keys, so entries without an
                    // id all land on id 0 and replace one another.
                    record.setId(item.getIntValue("id"));
                    record.setFileId(item.getString("fileId"));
                    // The type comes from the caller, not from the JSON.
                    record.setEffectType(effectType);
                    record.setUrl(item.getString("url"));
                    record.setIcon(item.getString("icon"));
                    record.setDescription(item.getString("description"));
                    record.setIsNew(item.getIntValue("isnew"));
                    record.setLevel(item.getIntValue("level"));
                    record.setName(item.getString("name"));
                    record.setPreview(item.getString("preview"));
                    record.setSort(item.getIntValue("sort"));
                    record.setPreviewMp4(item.getString("previewmp4"));
                    record.setPreviewPic(item.getString("previewpic"));
                    record.setKey(item.getString("key"));
                    record.setDuration(item.getLongValue("duration"));
                    // No path is set here, so insert keeps any path already downloaded for this
                    // id.
                    dao.insert(record);
                }
            }
        });
    }
}
