// Stand-in for the NetEase IM SDK (NIM) class com.netease.nimlib.sdk.msg.model.AttachmentProgress.
package com.netease.nimlib.sdk.msg.model;

/** Bytes moved so far for the attachment of the message with this uuid. */
public class AttachmentProgress {
    private final String uuid;
    private final long transferred;
    private final long total;

    public AttachmentProgress(String uuid, long transferred, long total) {
        this.uuid = uuid;
        this.transferred = transferred;
        this.total = total;
    }

    public String getUuid() {
        return uuid;
    }

    public long getTransferred() {
        return transferred;
    }

    public long getTotal() {
        return total;
    }
}
