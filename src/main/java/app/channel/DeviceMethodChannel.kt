/*
 * Exposes Android device functions to Flutter over one named method channel: permission checks and
 * requests, notifications, settings pages, device and network facts, activity history queries,
 * WeChat payment launch and named countdown timers. Every incoming call goes through onCall, which
 * switches on the method name and answers through the MethodChannel.Result, either at once or
 * later from a permission callback, an Rx stream or a helper callback. The host should keep the
 * Activity current through setActivity, because the context used by each branch falls back to the
 * application when no Activity is set. Timers live in a companion map shared by all instances and
 * report back by calling methods on this channel.
 */
package app.channel

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.CountDownTimer
import app.deviceinfo.AutoStartUtils
import app.deviceinfo.BatteryUtils
import app.deviceinfo.DeviceInfo
import app.deviceinfo.JsonUtils
import app.deviceinfo.LogUtils
import app.deviceinfo.NetworkHelper
import app.deviceinfo.NotificationHelper
import app.deviceinfo.OaidHelper
import app.market.ChannelInfo
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.cyvanor.idream.TPOApplication
import com.cyvanor.idream.hwactivity.db.ActivityRepository
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import pay.wechat.PreOrderBean
import pay.wechat.WeixinOrderInfo
import pay.wechat.WxPayLauncher

/**
 * @包名: app.channel
 * @类介绍: 设备信息获取的通道
 */
class DeviceMethodChannel(messenger: BinaryMessenger,
                          name: String,
                          private var activity: Activity? = null) :  MethodChannel(messenger, name)  {
    companion object{
        /**
         * Keyed by the caller's tag; a tag stays here from start until it finishes or is
         * cancelled, and while present a second start with the same tag is ignored.
         */
        private val timers  = mutableMapOf<String,CountDownTimer?>()
    }

    init {
        // Registering the handler during construction means calls are served as soon as the
        // channel exists, without a separate setup step.
        this.setMethodCallHandler { call, result ->
            onCall(call, result)
        }
    }

    /**
     * Dispatches on call.method; a method name not listed here falls through the when without any
     * reply.
     */
    private fun onCall(call: MethodCall, result: MethodChannel.Result) {
        LogUtils.debug("AndroidChannel", "method = ${call.method}", "arguments = ${call.arguments}")

        when (call.method) {
            /**
             * 开始请求获取定位权限
             */
            "action_request_location_permission" ->  {
                // A permission already granted is answered at once, so no permission request is
                // started.
                if (XXPermissions.isGranted(context,"android.permission.ACCESS_FINE_LOCATION")){
                    result.success(true)
                }  else {
                    XXPermissions.with(context)
                            .permission("android.permission.ACCESS_FINE_LOCATION")
                            .request(object : OnPermissionCallback {
                                override fun onGranted(permissions: List<String?>, all: Boolean) {
                                    result.success(true)
                                }

                                // The superclass default is kept before reporting false, so a
                                // denial always answers false whether or not it is permanent.
                                override fun onDenied(permissions: List<String?>, never: Boolean) {
                                    super.onDenied(permissions, never)
                                    result.success(false)
                                }
                            })
                }
            }
            /**
             * 检查当前是否已获取到了定位权限
             */
            "action_check_location_permission" -> {
                result.success(XXPermissions.isGranted(context,"android.permission.ACCESS_FINE_LOCATION"))
            }
            /**
             * 请求后台定位权限
             */
            "action_request_bg_location_permission" -> {
                // Below Android 10 (API 29) background location is not a separate runtime
                // permission, so true is returned without asking.
                if (Build.VERSION.SDK_INT  < Build.VERSION_CODES.Q ||
                        XXPermissions.isGranted(context,"android.permission.ACCESS_BACKGROUND_LOCATION")
                ){
                    result.success(true)
                } else {
                    XXPermissions.with(context)
                            .permission("android.permission.ACCESS_BACKGROUND_LOCATION")
                            .request(object : OnPermissionCallback {
                                override fun onGranted(permissions: List<String?>, all: Boolean) {
                                    result.success(true)
                                }

                                override fun onDenied(permissions: List<String?>, never: Boolean) {
                                    super.onDenied(permissions, never)
                                    result.success(false)
                                }
                            })
                }
            }
            /**
             * 检测是否有后台定位的权限
             */
            "action_check_bg_location_permission" -> {
                // Uses the same API 29 cutoff as the request branch, so check and request agree on
                // older devices.
                result.success((Build.VERSION.SDK_INT  < Build.VERSION_CODES.Q
                        ||  XXPermissions.isGranted(context,"android.permission.ACCESS_BACKGROUND_LOCATION")))
            }
            /**
             * 请求通知权限
             */
            "action_request_notify_permission" -> {
                TPOApplication.getInstance().initAfterPrivacy()
                // The argument must be a Boolean; any other type fails the cast and throws.
                val value  = call.arguments as  Boolean
                if(value && Build.VERSION.SDK_INT  >= Build.VERSION_CODES.TIRAMISU){
                    NotificationHelper.createNotificationChannel()
                }
            }
            /**
             * 检测是否有通知权限
             */
            "action_check_notify_permission" -> {
                // Notification permission is a runtime permission only from Android 13 (API 33);
                // below that this reports true.
                result.success((Build.VERSION.SDK_INT  < Build.VERSION_CODES.TIRAMISU ||
                        XXPermissions.isGranted(context,"android.permission.POST_NOTIFICATIONS")))
            }
            /**
             * 请求启动白名单
             */
            "action_jump_auto_start_page" -> {
                AutoStartUtils.jumpToAutoStartPage(context)
            }
            /**
             * 显示通知
             */
            "action_show_notify" ->  {
                LogUtils.debug("AndroidChannel", "call.arguments = ${call.arguments}")
                // title, text and key are required and a missing one throws a NullPointerException
                // here, while extra may be null.
                val title: String = call.argument<String>("title")!!
                val text: String = call.argument<String>("text")!!
                val key: String = call.argument<String>("key")!!
                val extra: String? = call.argument<String>("extra")
                LogUtils.debug("AndroidChannel", "title = $title","text = $text","key = $key", "extra = $extra")
                NotificationHelper.showNotification(title, text,key, extra)
            }
            "action_agree_privacy" -> TPOApplication.getInstance().initAfterPrivacy()
            /**
             * 跳转电池管理界面
             */
            "action_jump_bg_protect_page" -> {
                BatteryUtils.jumpToBackgroundProtectPage(context)
            }
            /**
             * 跳转定位权限
             */
            "action_jump_location_permission_page" -> {
                XXPermissions.startPermissionActivity(context,"android.permission.ACCESS_BACKGROUND_LOCATION")
            }
            /**
             * 查询用户活动历史
             */
            "action_query_user_activity_history" ->  {
                LogUtils.debug("AndroidChannel", "call.arguments = ${call.arguments}")
                // Accepts any Number from Dart, such as Int or Long, and converts both bounds with
                // toLong before the query.
                val from: Number = call.argument<Number>("from")!!
                val to: Number = call.argument<Number>("to")!!
                ActivityRepository.getActivitiesBetween(from.toLong(), to.toLong())
                        .doOnNext {
                            // An empty result list becomes null rather than an empty JSON array,
                            // so Dart sees null for both no data and failure.
                            if(it.isEmpty()){
                                result.success(null)
                            } else {
                                result.success(JsonUtils.toJsonArray(it).toString())
                            }
                        }
                        .doOnError {
                            result.success(null)
                        }
                        .onErrorComplete().subscribe()
            }
            /**
             * 请求活动识别权限
             */
            "action_request_activity_recognition_permission" ->  {
                // Activity recognition also became a runtime permission at API 29, so older
                // versions answer true directly.
                if ((Build.VERSION.SDK_INT  < Build.VERSION_CODES.Q)
                        || XXPermissions.isGranted(context,"android.permission.ACTIVITY_RECOGNITION")){
                    result.success(true)
                } else {
                    XXPermissions.with(context)
                            .permission("android.permission.ACTIVITY_RECOGNITION")
                            .request(object : OnPermissionCallback {
                                override fun onGranted(permissions: List<String?>, all: Boolean) {
                                    result.success(true)
                                }

                                override fun onDenied(permissions: List<String?>, never: Boolean) {
                                    super.onDenied(permissions, never)
                                    result.success(false)
                                }
                            })
                }
            }

            /**
             * 检测是否有活动识别权限
             */
            "action_check_activity_recognition_permission" -> {
                result.success((Build.VERSION.SDK_INT  < Build.VERSION_CODES.Q ||
                        XXPermissions.isGranted(context, "android.permission.ACTIVITY_RECOGNITION")))
            }
            /**
             * 申请忽略电池限制
             */
            "action_request_ignore_battery_permission" -> {
                // Battery-optimization exemption exists only from Android 6 (API 23); on older
                // versions nothing is requested.
                if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M){
                    BatteryUtils.requestIgnoreBatteryPermission(context)
                }
            }
            /**
             * 获取是否已经忽略电池限制
             */
            "action_ignore_battery_permission" ->  {
                if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M){
                    result.success(BatteryUtils.isIgnoringBattery(context))
                }
            }
            /**
             * 是否ROOT
             */
            "action_check_is_root" -> result.success(DeviceInfo.isRooted())
            /**
             * 是否开启ADB开发者模式
             */
            "action_check_is_adb" -> result.success(DeviceInfo.isAdbEnabled(context))
            /**
             * 是否模拟器
             */
            "action_check_is_emulator" -> result.success(NetworkHelper.isConnected(context))
            "action_check_has_sim" -> result.success(DeviceInfo.hasSim(context))
            /**
             * 是否全局代理
             */
            "action_check_is_wifi_proxy" -> result.success(NetworkHelper.hasHttpProxy())

            "action_get_sim_country" -> result.success(NetworkHelper.getSimCountry(context))
            "action_get_mac_address" ->  result.success(DeviceInfo.getMacAddress(context))
            /**
             *  IMEI 或者  MEID
             */
            "action_get_imei" ->  result.success(DeviceInfo.getDeviceId(context))
            "action_get_channel" -> result.success(ChannelInfo.getChannel(context))
            "action_get_oaid" -> OaidHelper.requestOaid(TPOApplication.getInstance()) { result.success(it) }
            "action_pay_launch" -> {
                // All eight payment fields are required strings; each !! throws if Dart leaves one
                // out, before any order object is built.
                val order : String  = call.argument("orderNum")!!
                val nonceStr : String  = call.argument("nonceStr")!!
                val pkg : String  = call.argument("packageValue")!!
                val prepayId : String  = call.argument("prepayId")!!
                val sign : String  = call.argument("sign")!!
                val timestamp : String  = call.argument("timestamp")!!
                val wxAppId : String  = call.argument("wxAppId")!!
                val wxMerchantId : String  = call.argument("wxMerchantId")!!
                // Field order must match the WeixinOrderInfo constructor, and the order number
                // goes separately into PreOrderBean.
                val data  = WeixinOrderInfo(nonceStr,pkg,prepayId,sign,timestamp,
                        wxAppId,wxMerchantId)
                WxPayLauncher.launchPay(context,PreOrderBean(order,data))
            }
            /**
             * 开始一个分频倒计时
             */
            "action_start_timer" -> {
                LogUtils.debug("AndroidChannel", "call.arguments = ${call.arguments}")
                // duration and interval arrive as Numbers in milliseconds and are converted to
                // Long; for example 10000 and 1000 give about one tick a second for ten seconds,
                // then a finish.
                val tag : String  = call.argument("tag")!!
                val duration : Number  = call.argument("millisInFuture")!!
                val interval : Number  = call.argument("countDownInterval")!!
                // The map is in the companion, so a tag started through one channel instance also
                // blocks the same tag on another instance.
                if(!timers.containsKey(tag)){
                    val timer = object : CountDownTimer(duration.toLong(), interval.toLong()) {
                        override fun onTick(millisUntilFinished: Long) {
                            // Each tick sends only the tag back to Dart, not the remaining time.
                            invokeMethod("action_timer_on_tick", tag)
                        }
                        override fun onFinish() {
                            invokeMethod("action_timer_on_finish", tag)
                            // Removing the tag on finish lets the same tag be started again
                            // afterwards.
                            timers.remove(tag)
                        }
                    }
                    timer.start()
                    // The timer is stored right after start, so a cancel that arrives later finds
                    // it.
                    timers[tag] = timer
                }
            }
            /**
             * 取消一个分频倒计时
             */
            "action_cancel_timer" -> {
                LogUtils.debug("AndroidChannel", "call.arguments = ${call.arguments}")
                // The argument is the bare tag string, not a map; remove returns null for an
                // unknown tag, so cancel is then skipped with no error.
                val tag : String  = call.arguments as String
                timers.remove(tag)?.cancel()
            }

        }
    }

     /**
      * Resolved on each access, so a call made after setActivity(null) uses the application
      * instance instead of a stale Activity.
      */
     private val context: Context
        get() = activity ?: TPOApplication.getInstance()



    /**
     * Lets the host swap or clear the Activity as it is attached and detached, without creating a
     * new channel.
     */
    fun setActivity(activity: Activity?) {
        this.activity = activity
    }
}
