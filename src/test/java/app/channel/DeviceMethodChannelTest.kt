/*
 * Robolectric tests that drive the android method channel the way the Dart side does. Each call
 * goes through the application's messenger, the main looper is idled so posted work finishes, and
 * then the reply or the messages sent back to Dart are checked. Static caches in RomUtils,
 * DeviceInfo, OaidHelper, WxPayLauncher and DeviceMethodChannel are set by reflection before the
 * checks that read them. Robolectric shadows set the permission, package, telephony, power and
 * connectivity state that each answer is read from.
 */
package app.channel

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.Signature
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.telephony.TelephonyManager
import app.deviceinfo.DeviceInfo
import app.deviceinfo.OaidHelper
import app.deviceinfo.RomUtils
import com.cyvanor.idream.MainActivity
import com.cyvanor.idream.R
import com.cyvanor.idream.TPOApplication
import com.cyvanor.idream.push.PushReceiver
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.flutter.plugin.common.BinaryMessenger
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import pay.wechat.WxPayLauncher
import storage.MmkvHelper

@RunWith(RobolectricTestRunner::class)
class DeviceMethodChannelTest {
    private val app = TPOApplication.getInstance()

    /**
     * Sends a method call on the android channel as Dart would and idles the main looper, so work
     * the handler posted has run before the reply is read.
     */
    private fun call(method: String, args: Any? = null): BinaryMessenger.Reply {
        val reply = app.messenger.callFromDart("com.cyvanor.idream/android", method, args)
        shadowOf(Looper.getMainLooper()).idle()
        return reply
    }

    /**
     * Arguments of every message sent to Dart under this method name, in sending order.
     */
    private fun sent(method: String) = app.messenger.sentToDart.filter { it.method == method }.map { it.arguments }

    @Test
    fun permissionsAnswerTheirStateAndRequestsAskOnlyWhenDenied() {
        // Each permission kind in the channel's method names, mapped to the Android permission it
        // checks.
        val kinds = mapOf("location" to "ACCESS_FINE_LOCATION", "bg_location" to "ACCESS_BACKGROUND_LOCATION",
            "activity_recognition" to "ACTIVITY_RECOGNITION", "notify" to "POST_NOTIFICATIONS")
        kinds.forEach { (kind, permission) ->
            assertEquals(kind, false, call("action_check_${kind}_permission").result)
            // The notify request takes a boolean argument and is covered in the next test; for the
            // other kinds a request answers with the current grant state.
            if (kind != "notify") assertEquals(kind, false, call("action_request_${kind}_permission").result)
            shadowOf(app).grantPermissions("android.permission.$permission")
            assertEquals(kind, true, call("action_check_${kind}_permission").result)
            if (kind != "notify") assertEquals(kind, true, call("action_request_${kind}_permission").result)
        }
    }

    @Test
    fun consentStartsPushAndNotifyRequestCreatesTheChannelOnlyWhenAsked() {
        val nm = app.getSystemService(NotificationManager::class.java)!!
        PushReceiver.pushPlatform = null
        call("action_agree_privacy")
        assertEquals(1, sent("action_set_push_token").size)
        // Each notify request also repeats the consent start and adds one token message: agree
        // gives 1, false 2, true 3, no argument 4.
        call("action_request_notify_permission", false)
        assertEquals(2, sent("action_set_push_token").size)
        // false leaves the stand-by notification channel uncreated; true creates it.
        assertNull(nm.getNotificationChannel(app.packageName + "_stand_by"))
        call("action_request_notify_permission", true)
        assertNotNull(nm.getNotificationChannel(app.packageName + "_stand_by"))
        // no argument: the cast fails after the consent start ran
        assertTrue(call("action_request_notify_permission").isError)
        assertEquals(4, sent("action_set_push_token").size)
    }

    @Test
    fun settingsPagesStartResolvableIntentsAndBatteryStateIsPowerManagers() {
        val details = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // With no settings activity resolvable in the test, each of these falls back to the app's
        // details page for this package.
        for (method in listOf("action_jump_auto_start_page", "action_jump_bg_protect_page",
                "action_jump_location_permission_page", "action_request_ignore_battery_permission")) {
            call(method)
            val started = shadowOf(app).nextStartedActivity
            assertEquals(method, details.action, started.action)
            assertEquals(method, "package:" + app.packageName, started.dataString)
        }
        val pm = shadowOf(app.packageManager)
        val battery = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
        // Once the battery-optimisation settings intent resolves, the background-protect page
        // opens it instead of the fallback.
        pm.addResolveInfoForIntent(battery, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "Battery" } })
        call("action_jump_bg_protect_page")
        assertEquals(battery.action, shadowOf(app).nextStartedActivity.action)
        // The cached ROM name is set directly; the table's page for this ROM is not installed, so
        // the fallback opens.
        ReflectionHelpers.setStaticField(RomUtils::class.java, "romName", "VIVO")
        call("action_jump_auto_start_page")
        assertEquals("a maker page the phone lacks", details.action, shadowOf(app).nextStartedActivity.action)
        val miui = ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
        // Registering the component of the first table entry makes it resolvable, so that explicit
        // intent itself is started.
        pm.addActivityIfNotPresent(miui)
        ReflectionHelpers.setStaticField(RomUtils::class.java, "romName", "MIUI")
        call("action_jump_auto_start_page")
        assertEquals(miui, shadowOf(app).nextStartedActivity.component)

        // The battery answer follows PowerManager's exemption state for this package.
        assertEquals(false, call("action_ignore_battery_permission").result)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        assertEquals(true, call("action_ignore_battery_permission").result)
    }

    @Test
    fun deviceFactsAnswerFromTheirSources() {
        // The root answer is expected to match whether an su file exists in any PATH directory of
        // the machine running the test.
        val suOnPath = System.getenv("PATH").orEmpty().split(":").any { File(it, "su").exists() }
        assertEquals(suOnPath, call("action_check_is_root").result)
        // The adb answer reads Settings.Global ADB_ENABLED: 1 gives true, 0 gives false.
        Settings.Global.putInt(app.contentResolver, Settings.Global.ADB_ENABLED, 1)
        assertEquals(true, call("action_check_is_adb").result)
        Settings.Global.putInt(app.contentResolver, Settings.Global.ADB_ENABLED, 0)
        assertEquals(false, call("action_check_is_adb").result)
        // The emulator answer is true in the default test environment and false once the active
        // network info is cleared.
        assertEquals(true, call("action_check_is_emulator").result)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertEquals(false, call("action_check_is_emulator").result)

        val tm = shadowOf(app.getSystemService(TelephonyManager::class.java))
        // A country code alone is not enough: without an operator and a ready SIM state, has_sim
        // is false and the country null; with both, the country comes back upper-cased.
        tm.setSimCountryIso("cn")
        assertEquals(false, call("action_check_has_sim").result)
        assertNull(call("action_get_sim_country").result)
        tm.setSimOperator("46000")
        tm.setSimState(TelephonyManager.SIM_STATE_READY)
        assertEquals(true, call("action_check_has_sim").result)
        assertEquals("CN", call("action_get_sim_country").result)

        assertEquals(false, call("action_check_is_wifi_proxy").result)
        // The proxy answer needs both system properties, since a host without a port still gives
        // false; the finally clears them for later tests.
        System.setProperty("http.proxyHost", "127.0.0.1")
        try {
            assertEquals(false, call("action_check_is_wifi_proxy").result)
            System.setProperty("http.proxyPort", "8080")
            assertEquals(true, call("action_check_is_wifi_proxy").result)
        } finally {
            System.clearProperty("http.proxyHost"); System.clearProperty("http.proxyPort")
        }

        // The MAC may be null; otherwise it has to be upper-case hex pairs joined by colons, such
        // as AB:CD:EF.
        val mac = call("action_get_mac_address").result as String?
        assertTrue("$mac", mac == null || mac.matches(Regex("([0-9A-F]{2}:)*[0-9A-F]{2}")))
        // With the cached id reset, the phone id comes back only while READ_PHONE_STATE is
        // granted; when it is denied the answer is an empty string.
        ReflectionHelpers.setStaticField(DeviceInfo::class.java, "deviceIdCache", "")
        tm.setDeviceId("860000000000001")
        shadowOf(app).denyPermissions("android.permission.READ_PHONE_STATE")
        assertEquals("", call("action_get_imei").result)
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE")
        assertEquals("860000000000001", call("action_get_imei").result)
        assertEquals("official", call("action_get_channel").result)
    }

    @Test
    fun romDetectionVersionAndAppName() {
        // With the cached ROM name cleared, detection reads the manufacturer; the next check still
        // passes after the manufacturer changes, because the first result is cached.
        ReflectionHelpers.setStaticField(RomUtils::class.java, "romName", null)
        ShadowBuild.setManufacturer("Samsung")
        assertTrue(RomUtils.isRom("SAMSUNG"))
        ShadowBuild.setManufacturer("Xiaomi")
        assertTrue("cached for the process", RomUtils.isRom("SAMSUNG"))
        ReflectionHelpers.setStaticField(RomUtils::class.java, "romName", null)
        // A ROM can also be recognised from Build.DISPLAY, here a display string that contains the
        // ROM's name.
        ReflectionHelpers.setStaticField(Build::class.java, "DISPLAY", "Flyme 9.2")
        assertTrue(RomUtils.isRom("FLYME"))
        // getRomVersion keeps the leading version as a double: empty gives 0, a leading V is
        // dropped, 9.1.2 gives 9.1, and 10.5 and 9. give 10.0 and 9.0.
        assertEquals(0.0, RomUtils.getRomVersion(""), 0.0)
        assertEquals(12.0, RomUtils.getRomVersion("V12"), 0.0)
        assertEquals(9.1, RomUtils.getRomVersion("9.1.2"), 0.0)
        assertEquals(10.0, RomUtils.getRomVersion("10.5"), 0.0)
        assertEquals(9.0, RomUtils.getRomVersion("9."), 0.0)
        assertEquals(app.getString(R.string.app_name), DeviceInfo.getAppName(app))
    }

    @Test
    fun oaidComesFromMemoryThenStoreThenTheSdk() {
        // With no value in memory or in the store, the SDK is asked; the reply is awaited for up
        // to 5 s, and its empty answer is returned but not stored.
        ReflectionHelpers.setStaticField(OaidHelper::class.java, "oaid", null)
        val fresh = call("action_get_oaid")
        assertTrue(fresh.await(5000))
        assertEquals("", fresh.result)
        assertNull("an empty SDK value is not stored", MmkvHelper.getString("SP_KEY_OAID"))

        ReflectionHelpers.setStaticField(OaidHelper::class.java, "oaid", null)
        // A stored value is answered at once; the loop below expects a background SDK query to set
        // the memory value to its empty result within about 5 s, while the stored value stays.
        MmkvHelper.putString("SP_KEY_OAID", "stored-oaid")
        assertEquals("stored-oaid", call("action_get_oaid").result)
        for (i in 0 until 100) {
            if (ReflectionHelpers.getStaticField<String?>(OaidHelper::class.java, "oaid") == "") break
            Thread.sleep(50)
        }
        assertEquals("", ReflectionHelpers.getStaticField<String?>(OaidHelper::class.java, "oaid"))
        assertEquals("stored-oaid", MmkvHelper.getString("SP_KEY_OAID"))

        // A value already in memory wins over both the store and the SDK.
        ReflectionHelpers.setStaticField(OaidHelper::class.java, "oaid", "memory-oaid")
        assertEquals("memory-oaid", call("action_get_oaid").result)
    }

    @Test
    fun notificationOpensMainActivityWithItsExtrasAndEachHasItsOwnId() {
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Both notifications stay shown, so each got its own id; only the first carries an extra.
        call("action_show_notify", mapOf("title" to "T1", "text" to "X1", "key" to "k1", "extra" to "e1"))
        call("action_show_notify", mapOf("title" to "T2", "text" to "X2", "key" to "k2"))
        val shown = nm.allNotifications
        assertEquals(2, shown.size)
        listOf("1", "2").forEachIndexed { i, n ->
            assertEquals("T$n", shown[i].extras.getString(Notification.EXTRA_TITLE))
            assertEquals("X$n", shown[i].extras.getString(Notification.EXTRA_TEXT))
            // Each content intent opens MainActivity with its notify key and key_splash_from set
            // to 1.
            val intent = shadowOf(shown[i].contentIntent).savedIntent
            assertEquals(MainActivity::class.java.name, intent.component!!.className)
            assertEquals("k$n", intent.getStringExtra("notify_key"))
            assertEquals(1, intent.getIntExtra("key_splash_from", 0))
        }
        assertEquals("e1", shadowOf(shown[0].contentIntent).savedIntent.getStringExtra("notify_extra"))
        assertNull(shadowOf(shown[1].contentIntent).savedIntent.getStringExtra("notify_extra"))

        // A notify call without a title is an error and shows nothing more.
        assertTrue(call("action_show_notify", mapOf("text" to "X", "key" to "k")).isError)
        assertEquals(2, nm.allNotifications.size)
    }

    /**
     * Order fields as Dart sends them for a pay launch.
     */
    private val order = mapOf("orderNum" to "ORD-1", "nonceStr" to "n1", "packageValue" to "Sign=WXPay",
        "prepayId" to "wx-prepay-1", "sign" to "s1", "timestamp" to "1700000000",
        "wxAppId" to "wx-app", "wxMerchantId" to "m-1")

    @Test
    fun payWithoutWeChatShowsTheToastAndSendsNothing() {
        // A fresh API object replaces the cached one; with the pay app not installed, a toast is
        // shown and no activity starts.
        ReflectionHelpers.setStaticField(WxPayLauncher::class.java, "api", WXAPIFactory.createWXAPI(app, "YOUR_WX_APP_ID"))
        call("action_pay_launch", order)
        assertEquals(app.getString(R.string.not_found_weixin), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
        // Dropping the sign field makes the call an error.
        assertTrue(call("action_pay_launch", order - "sign").isError)
    }

    @Test
    fun payWithWeChatSendsTheWholeOrder() {
        ReflectionHelpers.setStaticField(WxPayLauncher::class.java, "api", WXAPIFactory.createWXAPI(app, "YOUR_WX_APP_ID"))
        // The SDK's expected app signature is read from its internals so the package installed
        // through the shadow passes the SDK's check; the meta-data names the entry activity the
        // request is sent to.
        val wxSignature = ReflectionHelpers.getStaticField<String>(
            Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(wxSignature))
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.tencent.mm"
                metaData = Bundle().apply {
                    putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry")
                }
            }
        })
        call("action_pay_launch", order)
        assertNull(ShadowToast.getTextOfLatestToast())
        val sentToWx = shadowOf(app).nextStartedActivity
        assertEquals(ComponentName("com.tencent.mm", "com.tencent.mm.PayEntry"), sentToWx.component)
        // The sent extras are read back into a PayReq to check the field mapping: wxAppId goes to
        // appId, wxMerchantId to partnerId, orderNum to extData, and the rest by name.
        val req = PayReq().apply { fromBundle(sentToWx.extras) }
        assertEquals(listOf("wx-app", "m-1", "wx-prepay-1", "n1", "1700000000", "Sign=WXPay", "s1", "ORD-1"),
            listOf(req.appId, req.partnerId, req.prepayId, req.nonceStr, req.timeStamp, req.packageValue, req.sign, req.extData))
    }

    @Test
    fun timersTickFinishIgnoreARunningTagAndCancel() {
        // The static timer map is cleared so timers left by earlier tests cannot match these tags.
        ReflectionHelpers.getStaticField<MutableMap<String, Any?>>(DeviceMethodChannel::class.java, "timers").clear()
        val looper = shadowOf(Looper.getMainLooper())
        val start = { tag: String, ms: Int -> call("action_start_timer", mapOf("tag" to tag, "millisInFuture" to ms, "countDownInterval" to 1000)) }
        start("a", 3000)
        // A second start under a running tag is ignored, so a finishes at 3 s, not 10 s.
        start("a", 10000)
        looper.idleFor(Duration.ofSeconds(4))
        // Ticks carry the tag as their argument, and the finish message is the last one sent.
        assertTrue(sent("action_timer_on_tick").isNotEmpty() && sent("action_timer_on_tick").all { it == "a" })
        assertEquals(listOf("a"), sent("action_timer_on_finish"))
        assertEquals("on_finish", app.messenger.sentToDart.last().method.substringAfter("action_timer_"))
        // Ten more seconds bring no second finish, which shows the 10 s start never ran.
        looper.idleFor(Duration.ofSeconds(10))
        assertEquals("the repeated start was ignored", listOf("a"), sent("action_timer_on_finish"))

        start("b", 5000)
        looper.idleFor(Duration.ofSeconds(1))
        // Cancelling b after 1 s of its 5 s stops it before it finishes.
        call("action_cancel_timer", "b")
        looper.idleFor(Duration.ofSeconds(10))
        assertEquals(listOf("a"), sent("action_timer_on_finish"))
        // Once a has finished, its tag can be started again.
        start("a", 2000)
        looper.idleFor(Duration.ofSeconds(3))
        assertEquals(listOf("a", "a"), sent("action_timer_on_finish"))
    }
}
