/*
 * Answers independent, stateless questions about the device's network: the SIM's country, whether
 * JVM proxy properties are set, whether the device is connected (via ConnectivityChecker), whether
 * the SIM is ready, and whether a tun0 or ppp0 interface exists. getSimCountry calls isSimNotReady
 * first.
 */
package app.deviceinfo

import android.content.Context
import android.telephony.TelephonyManager
import android.text.TextUtils
import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale
import network.ConnectivityChecker

object NetworkHelper {

    private val TAG = NetworkHelper::class.java.simpleName

    /* 获取SIM卡所在国家 */
    fun getSimCountry(context: Context): String? {
        // A SIM that is not ready gives null, while a failed lookup gives "unknown", so callers
        // can tell the two apart.
        if (isSimNotReady(context)) return null
        var simCountry = ""
        try {
            val tm: TelephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Uppercases with the default locale, so "us" becomes "US".
            simCountry = tm.simCountryIso.uppercase(Locale.getDefault())
        } catch (e: Throwable) {
            simCountry = "unknown"
        }
        return simCountry
    }

    /* Read the proxy host and port from the system properties */
    fun hasHttpProxy(): Boolean {
        val host = System.getProperty("http.proxyHost")
        val port = System.getProperty("http.proxyPort")
        var iPort = 0
        try {
            // A missing port parses as "-1", which makes the result false. A non-numeric port
            // leaves iPort at 0, which passes the check, so a set host with port "abc" returns
            // true.
            iPort = Integer.parseInt(port ?: "-1")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return !TextUtils.isEmpty(host) && iPort != -1
    }

    fun isConnected(context: Context): Boolean {
        return ConnectivityChecker.isConnected(context)
    }

    fun isSimNotReady(context: Context): Boolean {
        // The SIM counts as not ready without an operator or unless its state is READY.
        val tm: TelephonyManager =
            context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (TextUtils.isEmpty(tm.simOperator)) {
            return true
        }
        return TelephonyManager.SIM_STATE_READY != tm.simState
    }

    // Checks for a tun0 or ppp0 network interface
    fun hasVpnInterface(): Boolean {
        try {
            val interfaces: List<NetworkInterface> =
                Collections.list(NetworkInterface.getNetworkInterfaces())
            for (iface in interfaces) {
                // Names must match exactly, so interfaces such as tun1 or ppp1 are not counted.
                if ("tun0" == iface.getName() || "ppp0" == iface.getName()) {
                    return true
                }
            }
        } catch (e: Exception) {
            // If listing the interfaces fails, the stack trace is printed and the method returns
            // false.
            e.printStackTrace()
        }
        return false
    }
}
