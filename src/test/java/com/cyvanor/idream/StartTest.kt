/*
 * Checks that the application Robolectric builds from the manifest is the instance
 * TPOApplication.getInstance returns. It also checks that calls on the device channel are answered
 * once MainActivity is set up. Finally, it checks where pages opened through that channel start
 * from before and after the activity is destroyed.
 */
package com.cyvanor.idream

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun startsFromTheManifestAndAnswersDartThroughTheActivity() {
        val app = RuntimeEnvironment.getApplication() as TPOApplication
        assertSame(app, TPOApplication.getInstance())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()

        val reply = app.messenger.callFromDart("com.cyvanor.idream/android", "action_get_channel", null)
        assertEquals("official", reply.result)

        // While MainActivity lives, pages open from it; once it is gone, from the application.
        app.messenger.callFromDart("com.cyvanor.idream/android", "action_jump_auto_start_page", null)
        // Starting from the activity's own context needs no FLAG_ACTIVITY_NEW_TASK, so the masked
        // flags are 0.
        assertEquals(0, shadowOf(app).nextStartedActivity.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.destroy()
        app.messenger.callFromDart("com.cyvanor.idream/android", "action_jump_auto_start_page", null)
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-activity
        // context such as the application.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, shadowOf(app).nextStartedActivity.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
