// Stand-in for com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam (Aliyun short-video SDK, a renderer, is served by no registry): an opaque, parcelable video-output setting.
package com.aliyun.svideo.sdk.external.struct.common;

import android.os.Parcel;
import android.os.Parcelable;

public class AliyunVideoParam implements Parcelable {

    public AliyunVideoParam() {
    }

    protected AliyunVideoParam(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AliyunVideoParam> CREATOR = new Creator<AliyunVideoParam>() {
        @Override
        public AliyunVideoParam createFromParcel(Parcel in) {
            return new AliyunVideoParam(in);
        }

        @Override
        public AliyunVideoParam[] newArray(int size) {
            return new AliyunVideoParam[size];
        }
    };
}
