// Stand-in for the NetEase IM SDK (NIM) class com.netease.nimlib.sdk.msg.attachment.FileAttachment (base of image/audio attachments).
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file carried by a message. For the sender, path is the file it chose. For a receiver, path is
 * where MsgService.downloadAttachment puts the file, and url ("file://...") is the copy NimServer
 * keeps as the uploaded file.
 */
public class FileAttachment implements MsgAttachment {
    private static final long serialVersionUID = 1L;

    private String path;
    private String url;
    private long size;
    private String extension;

    public FileAttachment(String path, String url, long size, String extension) {
        this.path = path;
        this.url = url;
        this.size = size;
        this.extension = extension;
    }

    public String getPath() {
        return path;
    }

    /** The file's name without its extension. */
    public String getFileName() {
        String name = path == null ? "" : new java.io.File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** Where the file is (sender) or will be saved (receiver). */
    public String getPathForSave() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getExtension() {
        return extension;
    }

    protected void putJson(JSONObject json) throws JSONException {
        json.put("url", url);
        json.put("size", size);
        json.put("ext", extension);
    }

    @Override
    public String toJson(boolean send) {
        JSONObject json = new JSONObject();
        try {
            if (!send) {
                json.put("path", path);
            }
            putJson(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
