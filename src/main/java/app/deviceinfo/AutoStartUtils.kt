/*
 * Sends the user to a settings page where the app can be allowed to start by itself.
 * jumpToAutoStartPage picks a page from the first table key that RomUtils.isRom accepts.
 * startFirstResolvable, which BatteryUtils also calls, opens the app's details screen when the ROM
 * is not in the table or the phone cannot resolve its page. A context that is not an Activity gets
 * FLAG_ACTIVITY_NEW_TASK added before the start.
 */
package app.deviceinfo

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings

/**
 * Opens the phone maker's auto-start page, or the app's details page where none is known.
 */
object AutoStartUtils {

    /**
     * Keys are ROM names handed to RomUtils.isRom; values are explicit components that only some
     * phones contain, so each is checked for resolution before it is started.
     */
    private val autoStartPages = mapOf(
        "MIUI" to ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
        "EMUI" to ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
        "OPPO" to ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
        "VIVO" to ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity")
    )

    fun jumpToAutoStartPage(context: Context) {
        // Map order decides which entry is tried first; with no matching ROM the page is null and
        // the details page is opened.
        val page = autoStartPages.entries.firstOrNull { RomUtils.isRom(it.key) }?.value
        startFirstResolvable(context, page?.let { Intent().setComponent(it) })
    }

    /**
     * Starts [intent] when the phone can resolve it, otherwise the app's details page.
     */
    fun startFirstResolvable(context: Context, intent: Intent?) {
        // A null intent, or one no activity resolves with MATCH_DEFAULT_ONLY, falls back to this
        // package's details page, named by a package: URI.
        val target = intent?.takeIf { context.packageManager.resolveActivity(it, PackageManager.MATCH_DEFAULT_ONLY) != null }
            ?: Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))
        // Starting an activity from a non-Activity context such as the application needs a new
        // task, otherwise startActivity throws.
        if (context !is Activity) {
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(target)
    }
}
