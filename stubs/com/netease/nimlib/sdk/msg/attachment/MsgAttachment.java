// Stand-in for the NetEase IM SDK (NIM) interface com.netease.nimlib.sdk.msg.attachment.MsgAttachment.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

/** Payload of a non-text message. */
public interface MsgAttachment extends Serializable {
    /** JSON form of the attachment; {@code send} is true when it is produced for sending. */
    String toJson(boolean send);
}
