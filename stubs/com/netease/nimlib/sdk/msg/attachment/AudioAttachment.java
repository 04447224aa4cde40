// Stand-in for the NetEase IM SDK (NIM) class com.netease.nimlib.sdk.msg.attachment.AudioAttachment.
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

/** Voice clip of an audio message; duration in milliseconds. */
public class AudioAttachment extends FileAttachment {
    private static final long serialVersionUID = 1L;

    private final long duration;

    public AudioAttachment(String path, String url, long size, String extension, long duration) {
        super(path, url, size, extension);
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    protected void putJson(JSONObject json) throws JSONException {
        super.putJson(json);
        json.put("dur", duration);
    }
}
