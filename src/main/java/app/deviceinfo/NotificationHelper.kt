/*
 * Posts high-priority, auto-cancelling notifications that open MainActivity and carry a key and an
 * optional code as extras. showNotification first makes sure the channel exists on Android O and
 * later, then builds the notification on that channel. It wraps the launch intent in a
 * PendingIntent and posts it. The request code and the notification id come from one shared
 * counter, so each call gets its own id and its own PendingIntent rather than replacing an earlier
 * notification.
 */
package app.deviceinfo

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import com.cyvanor.idream.MainActivity
import com.cyvanor.idream.R
import com.cyvanor.idream.TPOApplication

object NotificationHelper {

    /**
     * Incremented before each use, so the first notification posted gets id 10001.
     */
    private var notificationId = 10000
    private fun withMutableFlag(i: Int): Int {
        // Adds FLAG_MUTABLE only on API 31 and later; on older versions the flags pass through
        // unchanged.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) i or PendingIntent.FLAG_MUTABLE else i
    }

    private fun getPackageName(): String {
        return TPOApplication.instance.packageName
    }

    fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel's id and its visible name are both the package name plus "_stand_by".
            val channel = NotificationChannel(
                getPackageName() + "_stand_by",
                getPackageName() + "_stand_by", NotificationManager.IMPORTANCE_HIGH
            )
            channel.description = "Stand By"
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

            val notificationManager =
                TPOApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // This runs before every notification. Creating a channel with an id that already
            // exists keeps the existing channel rather than making a second one.
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun showNotification(title: String, text: String, key: String, code: String?) {
        createNotificationChannel()
        // This channel id must match the one built in createNotificationChannel, or the
        // notification is not shown on Android O and later.
        val builder = NotificationCompat.Builder(
            TPOApplication.instance,
            getPackageName() + "_stand_by"
        )
            .setSmallIcon(R.mipmap.app_icon)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    TPOApplication.instance.resources,
                    R.mipmap.app_icon
                )
            )
            .setOngoing(false)
            .setContentTitle(title)
            .setContentText(text)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setAutoCancel(true)

        val intent = Intent(TPOApplication.instance, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        SplashExtras.setSplashFrom(intent, 1)
        intent.putExtra("notify_key", key)
        // When code is null, the intent carries no notify_extra at all, not a null value.
        if (code != null) {
            intent.putExtra("notify_extra", code)
        }
        // Incrementing here makes the request code and the notification id the same value.
        // Distinct request codes keep FLAG_UPDATE_CURRENT from overwriting the extras of earlier
        // pending intents.
        notificationId++
        val pendingIntent = PendingIntent.getActivity(
            TPOApplication.instance,
            notificationId, intent, withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)
        )
        builder.setContentIntent(pendingIntent)
        val notification = builder.build()
        val notificationManager =
            TPOApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A new id on each call means earlier notifications stay visible until the user taps or
        // dismisses them.
        notificationManager.notify(notificationId, notification)
    }
}
