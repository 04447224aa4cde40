/*
 * Keeps one shared SMS-code countdown. Requesting a code through the API starts a CountDownTimer
 * from the response, and each tick is stored in remainingMillis and pushed to the registered
 * listeners. Callers add and remove listeners, and reset stops the timer and drops every listener
 * at once.
 */
package account.api.sms

import android.os.CountDownTimer
import app.net.RetrofitManager
import cn.com.cybetix.pick.app.account.api.sms.SMSResponse
import io.reactivex.Observable

/**
 * 验证码倒计时
 *
 */
class SmsCountdown private constructor() {

    /**
     * 记录剩余时间
     */
    var remainingMillis: Long = 0

    private var timer: CountDownTimer? = null

    fun requestCode(phone: String, purpose: Int): Observable<SMSResponse> {
        val service = RetrofitManager.buildService(SmsApi::class.java)
        // The countdown starts only when the returned Observable is subscribed and emits a
        // response; an error emission starts none.
        return service.sendSmsCode(phone, purpose).doOnNext { response ->
            startCountdown(response)
        }
    }

    /**
     * 重置倒计时
     */
    fun reset() {
        timer?.cancel()
        timer = null

        listeners?.clear()
        listeners = null

        // -1 marks a reset state, apart from 0, which onFinish writes when a countdown ends.
        remainingMillis = -1
    }

    /**
     * 开始计时
     */
    private fun startCountdown(response: SMSResponse) {
        // A new request replaces any running countdown, so two timers never report to the
        // listeners together.
        timer?.cancel()
        timer = null

        // Adds 300 ms to the refresh time, which the timer reads as milliseconds. A refreshTime of
        // 60000 gives a 60300 ms timer that ticks once per second.
        val countdownTime = response.refreshTime + 300L

        timer = object : CountDownTimer(countdownTime, 1000) {
            override fun onTick(p0: Long) {
                remainingMillis = p0
                listeners?.forEach {
                    it.onTick2(p0)
                }
            }

            override fun onFinish() {
                remainingMillis = 0
                listeners?.forEach {
                    it.onTick2(0.toLong())
                }
            }
        }

        timer?.start()
    }


    private var listeners: MutableList<CountdownListener>? = null

    /**
     * 添加数值监听
     */
    fun addListener(listener: CountdownListener?) {
        if (listener == null) {
            return
        }

        if (listeners == null) {
            listeners = ArrayList(1)
        }

        listeners?.add(listener)
    }

    /**
     * 移除监听
     */
    fun removeListener(listener: CountdownListener?) {
        if (listeners != null && listener != null) {
            listeners?.remove(listener)
        }
    }

    /**
     * 数值监听器
     *
     */
    interface CountdownListener {
        /**
         * 倒计时的数值
         */
        fun onTick2(remainingMillis: Long)
    }

    companion object {

        //sms 使用的值是 以秒为单位的
        var countdownSeconds: Int = 10

        /**
         * 单例
         */
        val INSTANCE = SmsCountdown()

        fun getInstance(): SmsCountdown = INSTANCE

        val NONE = 0

    }

}
