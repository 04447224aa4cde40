/*
 * Holds an attachment's integer type and optional content; toJson ignores the send flag and
 * delegates to CustomAttachmentParser.FACTORY.contentOf.
 */
package cn.com.cybetix.pick.app.message.entity

import android.os.Parcelable

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment

import app.chat.model.CustomAttachmentParser
import app.json.JsonSerializable

import kotlinx.android.parcel.Parcelize

@Parcelize
class CustomMsgAttachment(val type: Int, var content: String? = null): MsgAttachment, Parcelable, JsonSerializable {

    override fun toJson(send: Boolean): String = CustomAttachmentParser.FACTORY.contentOf(this)

}
