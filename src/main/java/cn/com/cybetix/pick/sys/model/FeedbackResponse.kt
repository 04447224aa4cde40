package cn.com.cybetix.pick.sys.model

import app.json.JsonSerializable

/**
 * 反馈的时候响应的数据
 */
data class FeedbackResponse(
        //需要显示出来的提示
        val toast: String?
) : JsonSerializable {
}
