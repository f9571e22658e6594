package com.cyvanor.idream

import android.appwidget.AppWidgetManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cyvanor.idream.widget.MineWidget
import com.google.gson.Gson
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow

/**
 * Starts the app under Robolectric as a phone would: the application from the manifest, then
 * MainActivity, then the widget placed on the home screen. Prints the widget's texts, and, with
 * -Dmethod=NAME [-Dargs=JSON] [-Dchannel=NAME], the reply to that call sent as the Dart side would
 * (on the device channel unless named) and the widget's texts after it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WidgetHostShadow::class])
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication() as TPOApplication
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val host = Shadow.extract<WidgetHostShadow>(AppWidgetManager.getInstance(app))
        val id = host.createWidget(MineWidget::class.java, R.layout.item_appwidget_mine)
        shadowOf(app.mainLooper).idle()
        println("Widget texts:")
        printTexts(host.getViewFor(id))
        System.getProperty("method")?.let { method ->
            val args = System.getProperty("args")?.let { Gson().fromJson(it, Any::class.java) }
            val channel = System.getProperty("channel") ?: "com.cyvanor.idream/android"
            val reply = app.messenger.callFromDart(channel, method, args)
            // Up to ten seconds of the phone's time, for timers and background work.
            repeat(100) {
                if (!reply.isReplied) reply.await(20)
                shadowOf(app.mainLooper).idleFor(Duration.ofMillis(100))
            }
            println("Reply to $method: " + when {
                !reply.isReplied -> "none"
                reply.isError -> "error ${reply.errorMessage}"
                else -> reply.result
            })
            println("Widget texts after $method:")
            printTexts(host.getViewFor(id))
        }
        println("Sent to Dart:")
        app.messenger.sentToDart.forEach { println("  ${it.channel} ${it.method} ${it.arguments}") }
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.id != View.NO_ID) {
            println("  " + view.resources.getResourceEntryName(view.id) + ": " + view.text)
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
