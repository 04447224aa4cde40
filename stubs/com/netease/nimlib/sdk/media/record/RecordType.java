// Stand-in for the NetEase IM SDK (NIM) enum com.netease.nimlib.sdk.media.record.RecordType.
package com.netease.nimlib.sdk.media.record;

/** Audio format of a recording; decides the file suffix. */
public enum RecordType {
    AMR(".amr"),
    AAC(".aac");

    private final String fileSuffix;

    RecordType(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }
}
