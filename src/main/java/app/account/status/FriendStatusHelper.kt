/*
 * Maps a user's relationship to integer status codes in two ways: getRelationStatus reads only
 * flags carried on UserInfo, while getFriendStatus asks the NetEase IM friend service about
 * blacklist and friend membership, then falls back to the user's relationship value and chat
 * status. The two methods use different code sets.
 */
package app.account.status

import cn.com.cybetix.pick.app.account.entity.UserInfo
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.friend.FriendService

object FriendStatusHelper {

    /**
     * Block is tested before beBlocked, so a user with both flags set yields 10; null info yields
     * -1.
     */
    fun getRelationStatus(info: UserInfo?): Int {
        if (info == null) {
            return -1
        }
        return when {
            info.relationShip.block -> {
                10
            }
            info.relationShip.beBlocked -> {
                11
            }
            info.isFriend() -> {
                0
            }
            else -> {
                1
            }
        }
    }
    

    /**
     * 获得与用户的关系状态
     */
    fun getFriendStatus(userInfo: UserInfo): Int {
        val service = NIMClient.getService(FriendService::class.java)
        val uid = userInfo.userId.toString()
        // Blacklist is checked before friendship, so a blacklisted friend yields 2, not 0.
        return when {
            service.isInBlackList(uid) -> {
                return 2 // 在黑名单内
            }
            service.isMyFriend(uid) -> {
                return 0 // 好友
            }
            userInfo.relationShip.relationship == 20 -> {
                return 3
            }
            else -> {
                // 非好友，需要查询聊天状态
                val last = userInfo.chatStatus ?: return 1
                when (last.status) {
                    0 -> {
                        return 1
                    }
                    1 -> {
                        return 3
                    }
                    2 -> {
                        return 1
                    }
                }
                return 0
            }
        }

    }

}
