// Stand-in for com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs (Aliyun short-video SDK, a renderer, is served by no registry): encoder setting.
package com.aliyun.svideo.sdk.external.struct.encoder;

public enum VideoCodecs {
    H264_HARDWARE
}
