package cn.com.cybetix.pick.app.main.message.entity

import app.json.JsonSerializable

/**
 * 消息置顶 取消置顶实体
 */
class MessageTopBottomBean(val isTop: Boolean) : JsonSerializable
