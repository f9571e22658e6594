/*
 * Registers the device for push messages and forwards the token to the app's androidChannel under
 * action_set_push_token, as a map of pushType and pushToken. Honor-made devices go through
 * HonorPushClient, and the token is cached in MyHonorMsgService.pushToken. Other devices register
 * through g_2, and the k_2 they get back is cached in pushPlatform, both by the registration
 * callback and by this receiver's c override. Every token send is posted to the main looper before
 * the channel call.
 */
package com.cyvanor.idream.push

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.hihonor.push.sdk.HonorPushCallback
import com.hihonor.push.sdk.HonorPushClient
import com.zenrodor.core.ZenroDorMessage
import com.zenrodor.core.f_2
import com.zenrodor.core.g_2
import com.zenrodor.core.k_2
import com.zenrodor.core.l_2
import com.cyvanor.idream.TPOApplication
import com.xiaomi.mipush.sdk.MiPushClient
import app.deviceinfo.LogUtils
import pushdata.PushTypes

class PushReceiver : l_2() {
    companion object {
        /**
         * Set by either ZenroDor registration path. While it is set, registerPush resends its token
         * instead of registering again.
         */
        var pushPlatform: k_2? = null

        /**
         * Honor devices use the Honor client and every other maker uses ZenroDor. Each path resends
         * a cached token if there is one, and otherwise requests one and sends it from the
         * callback.
         */
        fun registerPush() {
            // On Honor devices pushPlatform is ignored entirely, and only the Honor token cache
            // decides whether to register.
            if (isHonorDevice()) {
                if (MyHonorMsgService.pushToken != null) {
                    sendPushToken("honor", MyHonorMsgService.pushToken!!)
                } else {
                    HonorPushClient.getInstance().getPushToken(HonorTokenCallback())
                }
            } else {
                if (pushPlatform != null) {
                    pushPlatform?.let {
                        sendPushToken(PushTypes.pushType(it), it.b())
                    }
                } else {
                    g_2.d().e(TPOApplication.instance, ZenroDorRegisterCallback())
                }
            }
        }

        fun isHonorDevice(): Boolean {
            // The comparison ignores case, so "HONOR", "Honor" and "honor" all match.
            return Build.MANUFACTURER.equals("HONOR", true)
        }

        fun sendPushToken(pushType: String, pushToken: String) {
            // Posting to the main looper lets this be called from any thread, such as an SDK
            // callback thread. The method returns before the channel call happens.
            mapOf("pushType" to pushType, "pushToken" to pushToken).let { tokenArgs ->
                Handler(Looper.getMainLooper()).post {
                    // 在 UI Thread 运行的代码片段
                    tokenArgs.postPushToken()
                }
            }
        }

        private fun Map<String, String?>.postPushToken() {
            TPOApplication.instance.androidChannel.invokeMethod("action_set_push_token", this)
        }


        private class HonorTokenCallback : HonorPushCallback<String> {
            override fun onSuccess(token: String?) {
                LogUtils.debug("HonorPush", "pushToken = $token")
                // A null token is only logged, and nothing is cached or sent, so the next
                // registerPush requests a token again.
                token?.let {
                    MyHonorMsgService.pushToken = token
                    sendPushToken("honor", token)
                }
            }

            /**
             * Failure is only logged, and the cached Honor token stays null, so a later
             * registerPush retries the request.
             */
            override fun onFailure(errorCode: Int, errorMessage: String?) {
                LogUtils.debug("HonorPush", "pushToken err= $errorCode, errMsg = $errorMessage")
            }
        }


        private class ZenroDorRegisterCallback : f_2() {

            override fun a(platform: k_2?) {
                platform?.let {
                    LogUtils.debug("ZenroDor", it.toString())
                    // A null platform is dropped without caching, so the next registerPush
                    // registers again instead of resending.
                    pushPlatform = it
                    sendPushToken(PushTypes.pushType(it), it.b())
                }
            }
        }
    }

    /**
     * 通知消息到达的时候执行这个回调
     */
    override fun a(context: Context, message: ZenroDorMessage) {
        super.a(context, message)
        LogUtils.debug("ZenroDor", "onNotificationMessageArrived = $message")
    }

    /**
     * 通知消息点击时调用这个方法
     */
    override fun b(context: Context, message: ZenroDorMessage) {
        g_2.d().g(context)
        LogUtils.debug("ZenroDor", "onNotificationMessageClicked = $message")
    }

    /**
     * 注册平台成功
     */
    override fun c(context: Context, zenroDorPlatform: k_2) {
        LogUtils.debug("ZenroDor", "onRegisterSucceed = $zenroDorPlatform")
        // Caching here as well means either registration path stops later registerPush calls from
        // registering again.
        pushPlatform = zenroDorPlatform
        // The MiPushClient alias is set from b() only when a() returns "mi". Every other value
        // skips this step.
        if ("mi" == zenroDorPlatform.a()) {
            LogUtils.debug("ZenroDor", "mi setAlias!!!")
            MiPushClient.setAlias(context, zenroDorPlatform.b(), null)
        }
        // Builds the same map as sendPushToken and posts it to the main looper in the same way.
        mapOf("pushType" to PushTypes.pushType(zenroDorPlatform), "pushToken" to zenroDorPlatform.b()).let { tokenArgs ->
            Handler(Looper.getMainLooper()).post {
                // 在 UI Thread 运行的代码片段
                tokenArgs.postPushToken()
            }
        }
    }

    private fun Map<String, String?>.postPushToken() {
        TPOApplication.instance.androidChannel.invokeMethod("action_set_push_token", this)
    }
}
