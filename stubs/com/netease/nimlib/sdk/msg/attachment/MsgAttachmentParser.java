// Stand-in for the NetEase IM SDK (NIM) interface com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser.
package com.netease.nimlib.sdk.msg.attachment;

/** Turns the JSON of a custom message into the app's attachment (MsgService.registerCustomAttachmentParser). */
public interface MsgAttachmentParser {
    MsgAttachment parse(String attach);
}
