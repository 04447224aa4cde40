// Stand-in for com.aliyun.svideo.sdk.external.struct.common.VideoQuality (Aliyun short-video SDK, a renderer, is served by no registry): output quality setting.
package com.aliyun.svideo.sdk.external.struct.common;

public enum VideoQuality {
    HD
}
