package app.market

import android.content.Context
import android.content.pm.PackageManager

/**
 * The market channel, from the manifest meta-data "CHANNEL"; "" when it is missing.
 */
object ChannelInfo {
    fun getChannel(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString("CHANNEL") ?: ""
    }
}
