/*
 * Tests how push tokens reach Dart as action_set_push_token with pushType and pushToken. After
 * privacy is agreed, HONOR devices send the Honor token and other makers send the platform
 * registered through g_2; vivo broadcasts and Honor service callbacks send tokens as well. The
 * static caches in MyHonorMsgService and PushReceiver are cleared before each test. The device
 * maker is switched by writing Build.MANUFACTURER.
 */
package com.cyvanor.idream.push

import android.content.Intent
import android.os.Build
import android.os.Looper
import com.cyvanor.idream.MainActivity
import com.cyvanor.idream.TPOApplication
import com.hihonor.push.sdk.HonorPushCallback
import com.hihonor.push.sdk.HonorPushDataMsg
import com.vivo.push.sdk.OpenClientPushMessageReceiver as Vivo
import com.zenrodor.core.f_2
import com.zenrodor.core.g_2
import com.zenrodor.core.k_2
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = TPOApplication.getInstance()

    @Before
    fun reset() {
        MyHonorMsgService.pushToken = null
        PushReceiver.pushPlatform = null
    }

    /**
     * Build.MANUFACTURER is a static final field, so it is written through reflection, and code
     * reading it afterwards sees the new maker.
     */
    private fun maker(name: String) = ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", name)

    private fun agreePrivacy() = app.messenger.callFromDart("com.cyvanor.idream/android", "action_agree_privacy", null)

    /** The arguments of the last push token Dart received, once the main looper ran. */
    private fun lastToken(): Any? {
        shadowOf(Looper.getMainLooper()).idle()
        return app.messenger.sentToDart.lastOrNull { it.method == "action_set_push_token" }?.arguments
    }

    private fun token(type: String, token: String?) = mapOf("pushType" to type, "pushToken" to token)

    private fun vivo(command: String, extra: String, value: String) = app.sendBroadcast(
        Intent(Vivo.ACTION_RECEIVE).setPackage(app.packageName).putExtra(Vivo.EXTRA_COMMAND, command).putExtra(extra, value))

    /**
     * The alias is read from the mipush SharedPreferences file; null means none was written.
     */
    private fun alias() = app.getSharedPreferences("mipush", 0).getString("alias", null)

    /**
     * Builds a nested class of PushReceiver's companion by name through its no-argument
     * constructor, made accessible so a non-public constructor can be called.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> callback(name: String) = Class.forName(PushReceiver::class.java.name + "\$Companion\$" + name)
        .getDeclaredConstructor().apply { isAccessible = true }.newInstance() as T

    @Test
    fun registerPushOnHonorCachesAndSendsClientToken() {
        maker("HONOR")
        agreePrivacy()
        assertEquals(token("honor", MyHonorMsgService.pushToken!!), lastToken())
    }

    @Test
    fun registerPushOnOtherMakerRegistersWithZenroDor() {
        maker("Google")
        agreePrivacy()
        val platform = PushReceiver.pushPlatform!!
        assertEquals(token("mi", platform.b()), lastToken())
    }

    @Test
    fun honorServiceCachesAndSendsNewToken() {
        val service = Robolectric.buildService(MyHonorMsgService::class.java).create().get()
        val token = UUID.randomUUID().toString()
        // A data message is delivered before the new token; the asserts show that the token which
        // follows is still the one cached and sent.
        service.onMessageReceived(HonorPushDataMsg("hello"))
        service.onNewToken(token)
        assertEquals(token, MyHonorMsgService.pushToken)
        assertEquals(token("honor", token), lastToken())
    }

    @Test
    fun vivoBroadcastReachesPushReceiver() {
        val regId = UUID.randomUUID().toString()
        vivo(Vivo.COMMAND_RECEIVE_REG_ID, Vivo.EXTRA_REG_ID, regId)
        assertEquals(token("vivo", regId), lastToken())
        // The registration also leaves a platform in PushReceiver.pushPlatform, whose a() is
        // expected to be vivo.
        assertEquals("vivo", PushReceiver.pushPlatform!!.a())
        vivo(Vivo.COMMAND_NOTIFICATION_CLICKED, Vivo.EXTRA_TITLE, "title")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun zenroDorRegisterSuccessSetsMiAliasAndSendsToken() {
        val platform = k_2("mi", UUID.randomUUID().toString())
        // Drives the register-success path directly. The asserts expect the platform's b() to
        // become both the mi alias and the token sent, and the platform to be cached.
        g_2.d().c().c().c(app, platform)
        assertEquals(platform.b(), alias())
        assertEquals(token("mi", platform.b()), lastToken())
        assertEquals(platform, PushReceiver.pushPlatform)
    }

    @Test
    fun cachesAreReusedAliasOnlyForMiNullsDropped() {
        maker("HONOR")
        MyHonorMsgService.pushToken = "cached-honor"
        // With a token already cached for the current maker, initAfterPrivacy sends that cached
        // token.
        app.initAfterPrivacy()
        assertEquals(token("honor", "cached-honor"), lastToken())
        maker("vivo")
        PushReceiver.pushPlatform = k_2("vivo", "cached-vivo")
        app.initAfterPrivacy()
        assertEquals(token("vivo", "cached-vivo"), lastToken())

        g_2.d().c().c().c(app, k_2("vivo", "other"))
        // A success for a vivo platform leaves the mi alias unwritten.
        assertNull(alias())

        MyHonorMsgService.pushToken = null
        val platform = PushReceiver.pushPlatform
        shadowOf(Looper.getMainLooper()).idle()
        // The count is taken after draining the looper, so nothing queued earlier is mistaken for
        // a send by the callbacks below.
        val sent = app.messenger.sentToDart.size
        // A null success and a failure from the Honor callback, and a null from the register
        // callback, must send nothing and leave both caches as they were.
        callback<HonorPushCallback<String?>>("HonorTokenCallback").run { onSuccess(null); onFailure(907, "failed") }
        callback<f_2>("ZenroDorRegisterCallback").a(null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(sent, app.messenger.sentToDart.size)
        assertNull(MyHonorMsgService.pushToken)
        assertEquals(platform, PushReceiver.pushPlatform)
    }
}
