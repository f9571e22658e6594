package com.cyvanor.idream.push

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.hihonor.push.sdk.HonorMessageService
import com.hihonor.push.sdk.HonorPushDataMsg
import com.cyvanor.idream.TPOApplication
import app.deviceinfo.LogUtils

/**
 * 接收荣耀推送回调
 */
class MyHonorMsgService : HonorMessageService() {

    companion object {
        /**
         * Filled by onNewToken so registerPush can resend the token without asking HonorPushClient
         * again. It stays null until a token arrives.
         */
        var pushToken: String? = null
    }

    override fun onCreate() {
        super.onCreate()
        LogUtils.debug("HonorPush", "onCreate")
    }

    override fun onMessageReceived(msg: HonorPushDataMsg) {
        LogUtils.debug("HonorPush", "onMessageReceived msg = $msg")
    }

    /**
     * token 刷新回调
     *
     * @param pushToken 通道 id
     */
    override fun onNewToken(pushToken: String) {
        LogUtils.debug("HonorPush", "onNewToken pushToken = $pushToken")
        // The token is cached before posting, so a registerPush that runs before the post lands
        // still finds it.
        MyHonorMsgService.pushToken = pushToken
        mapOf(
            "pushType" to "honor",
            "pushToken" to pushToken
        ).let { tokenArgs ->
            Handler(Looper.getMainLooper()).post {
                // 在 UI Thread 运行的代码片段
                tokenArgs.postPushToken()
            }
        }
    }

    /**
     * 服务启动回调
     */
    override fun onStart(intent: Intent?, startId: Int) {
        super.onStart(intent, startId)
        LogUtils.debug("HonorPush", "onStart")
    }

    /**
     * Uses the same action name as PushReceiver, so Honor tokens and ZenroDor tokens reach the
     * channel in the same map shape.
     */
    private fun Map<String, String?>.postPushToken() {
        TPOApplication.instance.androidChannel.invokeMethod("action_set_push_token", this)
    }
}
