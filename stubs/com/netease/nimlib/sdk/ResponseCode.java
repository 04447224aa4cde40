// Stand-in for the NetEase IM SDK (NIM) class com.netease.nimlib.sdk.ResponseCode: the result codes callbacks receive.
package com.netease.nimlib.sdk;

public class ResponseCode {
    /** The request succeeded (NimServer.CODE_OK). */
    public static final short RES_SUCCESS = (short) NimServer.CODE_OK;
}
