/*
 * Tests the path from a location broadcast carrying activity-type codes into the Room-backed
 * HwActivityDB, and back out through action_query_user_activity_history on the device channel. A
 * @Before step resets the database's lazy singleton so each test opens it on its own application.
 * query sends the call and pumps the main looper until a reply arrives, and codes reduces the JSON
 * reply to sorted activity ids.
 */
package com.cyvanor.idream.hwactivity

import android.content.Intent
import android.os.Looper
import com.cyvanor.idream.TPOApplication
import com.cyvanor.idream.hwactivity.db.HwActivityDB
import com.google.gson.JsonParser
import com.huawei.hms.location.ActivityIdentificationResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ActivityHistoryTest {
    private val app get() = TPOApplication.getInstance()

    /** HwActivityDB.dataBase is built once per JVM: build it again on this test's application. */
    @Before
    fun freshDatabase() {
        // Kotlin's lazy delegate keeps its initializer and cached value in fields. Putting back
        // the factory object and the UNINITIALIZED_VALUE marker makes the next read of dataBase
        // build a new instance.
        val lazy = ReflectionHelpers.getStaticField<Any>(HwActivityDB::class.java, "dataBase\$delegate")
        ReflectionHelpers.setField(lazy, "initializer", ReflectionHelpers.getStaticField<Any>(
            Class.forName(HwActivityDB::class.java.name + "\$Companion\$DatabaseFactory"), "INSTANCE"))
        ReflectionHelpers.setField(lazy, "_value",
            ReflectionHelpers.getStaticField<Any>(Class.forName("kotlin.UNINITIALIZED_VALUE"), "INSTANCE"))
    }

    /**
     * Waits up to 500 rounds of idle plus 10 ms, about five seconds. A reply that is missing or
     * not a success fails the assert, so a null return means a successful call with a null result.
     */
    private fun query(from: Number, to: Number): String? {
        val reply = app.messenger.callFromDart("com.cyvanor.idream/android",
            "action_query_user_activity_history", mapOf("from" to from, "to" to to))
        for (i in 0 until 500) {
            if (reply.isReplied) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(reply.isSuccess)
        return reply.result as String?
    }

    private fun codes(json: String?) =
        json?.let { JsonParser.parseString(it).asJsonArray.map { r -> r.asJsonObject["activityId"].asInt }.sorted() }

    @Test
    fun broadcastStoresAllBut103And104AndChannelAnswersTheRange() {
        val before = System.currentTimeMillis()
        app.sendBroadcast(Intent("com.huawei.hms.location.ACTION_PROCESS_LOCATION")
            .putExtra(ActivityIdentificationResponse.EXTRA_ACTIVITY_TYPES, intArrayOf(103, 104, 107, 101, 108)))
        shadowOf(Looper.getMainLooper()).idle()
        var found: List<Int>? = null
        // The rows may be stored after the broadcast is handled, so the query is retried every 20
        // ms, up to 100 times, until three ids come back.
        for (i in 0 until 100) {
            found = codes(query(before, System.currentTimeMillis()))
            if ((found?.size ?: 0) >= 3) break
            Thread.sleep(20)
        }
        assertEquals(listOf(101, 107, 108), found)
        // The range 0 to 1000 ms holds none of the stored rows, and the reply is null rather than
        // an empty array.
        assertNull(query(0, 1000))
    }

    @Test
    fun roomValidatesTheTableOnOpenAndAFailedQueryAnswersNull() {
        HwActivityDB.dataBase.openHelper.writableDatabase.run {
            execSQL("INSERT INTO hw_activity_history (activity_id, timestamp) VALUES (?, ?)", arrayOf(107, 5000L))
            // With room_master_table gone, the next open has no stored identity hash to compare,
            // so only the table's schema is checked.
            execSQL("DROP TABLE room_master_table")
        }
        HwActivityDB.dataBase.close()
        freshDatabase()
        // No master table: Room validates the table the Impl created, and it passes.
        assertEquals(listOf(107), codes(query(0, 10000)))
        HwActivityDB.dataBase.openHelper.writableDatabase.run {
            execSQL("ALTER TABLE hw_activity_history ADD COLUMN note TEXT")
            execSQL("DROP TABLE room_master_table")
        }
        HwActivityDB.dataBase.close()
        freshDatabase()
        // A table altered behind Room's back fails validation, so the query fails: null.
        assertNull(query(0, 10000))
    }
}
