/*
 * Turns an attachment's JSON text into a CustomMsgAttachment for the messaging SDK, or into one of
 * two shared placeholder attachments. A null parse result or any type other than 100 yields
 * EmptyAttachment.EMPTY, and any exception yields ErrorAttachment.ERROR. An accepted attachment
 * keeps the raw JSON in content, which contentOf later reads back.
 */
package app.chat.model

import app.encode.GsonProvider
import cn.com.cybetix.pick.app.message.entity.CustomMsgAttachment
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser

class CustomAttachmentParser : MsgAttachmentParser {

    override fun parse(attach: String?): MsgAttachment? {

        try {

            val attachment = GsonProvider.gson().fromJson(attach, CustomMsgAttachment::class.java)

            // The let returns null for a null parse result or a type other than 100, and Unit
            // otherwise, so only type 100 reaches the else branch.
            return if (attachment?.let {
                        if(it.type != 100) {
                            return@let null
                        }

                        return@let Unit
                    } == null) {
                EmptyAttachment.EMPTY
            } else {
                attachment.content = attach
                attachment
            }
        } catch (e: Exception) {

            return ErrorAttachment.ERROR
        }
    }

    /**
     * Both placeholders serialize to an empty string.
     */
    class EmptyAttachment : MsgAttachment {
        override fun toJson(send: Boolean): String {
            return ""
        }

        companion object {
            val EMPTY = EmptyAttachment()
        }
    }

    class ErrorAttachment : MsgAttachment {
        override fun toJson(send: Boolean): String {
            return ""
        }

        companion object {
            val ERROR = ErrorAttachment()
        }
    }

    companion object FACTORY {

        fun contentOf(customMsgAttachment: CustomMsgAttachment): String {
            // Null content gives an empty string.
            return customMsgAttachment.content ?: ""
        }
    }
}
