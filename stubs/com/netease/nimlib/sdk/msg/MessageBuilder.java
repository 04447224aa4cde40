// Stand-in for the NetEase IM SDK (NIM) class com.netease.nimlib.sdk.msg.MessageBuilder: makes outgoing messages for MsgService.sendMessage.
package com.netease.nimlib.sdk.msg;

import android.graphics.BitmapFactory;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.NimMessage;

import java.io.File;
import java.util.UUID;

/**
 * New messages from the logged-in account to {@code sessionId}: direction Out, status sending, time
 * now. Attachments keep the given file's path.
 */
public class MessageBuilder {

    private MessageBuilder() {
    }

    /** A message with no content (type undef, status success) stamped with {@code time}; used as a query anchor or marker. */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        return new NimMessage(UUID.randomUUID().toString(), sessionId, sessionType, MsgTypeEnum.undef, "",
                null, NimServer.onlineAccount(), MsgDirectionEnum.Out, MsgStatusEnum.success, time);
    }

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return create(sessionId, sessionType, MsgTypeEnum.text, text, null);
    }

    /** Width and height are read from the file when it decodes as a picture, else 0. */
    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file) {
        int width = 0;
        int height = 0;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            width = Math.max(0, options.outWidth);
            height = Math.max(0, options.outHeight);
        } catch (Throwable ignored) {
            // no decoder (plain JVM): size unknown
        }
        ImageAttachment attachment = new ImageAttachment(file.getAbsolutePath(), null, file.length(),
                extensionOf(file), width, height);
        return create(sessionId, sessionType, MsgTypeEnum.image, "", attachment);
    }

    /** {@code duration} in milliseconds. */
    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration) {
        AudioAttachment attachment = new AudioAttachment(file.getAbsolutePath(), null, file.length(),
                extensionOf(file), duration);
        return create(sessionId, sessionType, MsgTypeEnum.audio, "", attachment);
    }

    private static IMMessage create(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum type,
                                    String content, MsgAttachment attachment) {
        return new NimMessage(UUID.randomUUID().toString(), sessionId, sessionType, type, content, attachment,
                NimServer.onlineAccount(), MsgDirectionEnum.Out, MsgStatusEnum.sending, System.currentTimeMillis());
    }

    private static String extensionOf(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
