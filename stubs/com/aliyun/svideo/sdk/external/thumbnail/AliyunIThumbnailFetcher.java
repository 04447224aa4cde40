// Stand-in for com.aliyun.svideo.sdk.external.thumbnail.AliyunIThumbnailFetcher (Aliyun short-video SDK, a renderer, is served by no registry): the thumbnail fetcher type, held but never called.
package com.aliyun.svideo.sdk.external.thumbnail;

public interface AliyunIThumbnailFetcher {
}
