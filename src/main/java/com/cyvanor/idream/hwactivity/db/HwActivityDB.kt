/*
 * Room database that stores activity records in the file hw_activity.db and exposes them through
 * activityDao. The instance is built on the first access of dataBase, under a synchronized lazy,
 * so concurrent first callers share one build. It uses TPOApplication.instance as context, so that
 * must be set by then.
 */
package com.cyvanor.idream.hwactivity.db

import activitydata.ActivityDao
import com.cyvanor.idream.TPOApplication
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Database of the identified activities, built once on first use
 */
abstract class HwActivityDB : RoomDatabase() {
    abstract val activityDao: ActivityDao

    companion object {

        val dataBase: HwActivityDB by lazy(LazyThreadSafetyMode.SYNCHRONIZED, DatabaseFactory)

        private object DatabaseFactory : () -> HwActivityDB {
            override fun invoke(): HwActivityDB {
                return Room.databaseBuilder(
                    TPOApplication.instance,
                    HwActivityDB::class.java,
                    "hw_activity.db"
                ).build()
            }
        }
    }
}
