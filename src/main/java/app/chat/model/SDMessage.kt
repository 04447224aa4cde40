/*
 * Wraps an SDK IMMessage with a numeric display type, its send and attachment status and an
 * optional Chatter, and classifies the type through derived flags.
 */
package app.chat.model

import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.model.IMMessage

data class SDMessage(val type: Int,
                     val messageStatus: MsgStatusEnum,
                     val attachStatus: AttachStatusEnum?,
                     val message: IMMessage,
                     val chatter: Chatter?) {

    // Outgoing types are even (0, 2, 4), incoming ones are 1, 3, 5, 20 and 22
    val isValidType: Boolean
        get() {
            // The valid set is exactly the union of the outgoing and incoming sets. For example,
            // type 10 is a notification type but not valid, and type 7 makes every flag false.
            return type == 0
                    || type == 1
                    || type == 2
                    || type == 3
                    || type == 4
                    || type == 5
                    || type == 20
                    || type == 22
        }

    val isOutgoing: Boolean
        get() {
            return type == 0
                    || type == 2
                    || type == 4
        }

    val isNotificationType: Boolean
        get() {
            return type == 10 || type == 11
        }

    val isIncomingType: Boolean
        get() {
            return type == 1
                    || type == 3
                    || type == 5
                    || type == 20
                    || type == 22
        }

    companion object
}
