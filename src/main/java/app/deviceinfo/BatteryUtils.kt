/*
 * Opens the battery-optimisation pages through AutoStartUtils.startFirstResolvable, so a page the
 * phone cannot resolve falls back to the app's details screen, and reports whether PowerManager
 * already exempts this package.
 */
package app.deviceinfo

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings

/**
 * Battery-optimisation pages and state.
 */
object BatteryUtils {

    fun jumpToBackgroundProtectPage(context: Context) {
        AutoStartUtils.startFirstResolvable(context, Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
    }

    /**
     * The lint check flags the direct exemption request; the intent names this package through a
     * package: URI.
     */
    @SuppressLint("BatteryLife")
    fun requestIgnoreBatteryPermission(context: Context) {
        val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + context.packageName))
        AutoStartUtils.startFirstResolvable(context, intent)
    }

    fun isIgnoringBattery(context: Context): Boolean {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isIgnoringBatteryOptimizations(context.packageName)
    }
}
