// Stand-in for the NetEase IM SDK (NIM) class com.netease.nimlib.sdk.msg.attachment.ImageAttachment.
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

/** Picture of an image message; the thumbnail is the picture file itself. */
public class ImageAttachment extends FileAttachment {
    private static final long serialVersionUID = 1L;

    private final int width;
    private final int height;

    public ImageAttachment(String path, String url, long size, String extension, int width, int height) {
        super(path, url, size, extension);
        this.width = width;
        this.height = height;
    }

    public String getThumbPath() {
        return getPath();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    protected void putJson(JSONObject json) throws JSONException {
        super.putJson(json);
        json.put("w", width);
        json.put("h", height);
    }
}
