package util

import android.app.PendingIntent
import android.content.Context
import android.os.Build

object PendingIntentUtils {

    /**
     * From Android 6 (M) on, the PendingIntent is made immutable.
     */
    fun compatFlags(flags: Int): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags or PendingIntent.FLAG_IMMUTABLE else flags

    /**
     * Opens the app from its launcher entry.
     */
    fun launchPendingIntent(context: Context, requestCode: Int): PendingIntent {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        return PendingIntent.getActivity(context, requestCode, intent, compatFlags(PendingIntent.FLAG_UPDATE_CURRENT))
    }
}
