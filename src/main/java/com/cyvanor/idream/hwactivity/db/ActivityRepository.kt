package com.cyvanor.idream.hwactivity.db

import activitydata.ActivityRecord
import xg.b_2

/**
 * Both methods go through the shared lazily built database, so the first call here opens it.
 */
object ActivityRepository {

    fun insertActivity(activityBean: ActivityRecord): b_2<Long> =
        HwActivityDB.dataBase.activityDao.insert(activityBean)
            .j(kh.a_2.a())
            .f(zg.a_2.a())

    fun getActivitiesBetween(begin: Long, end: Long): b_2<List<ActivityRecord>> =
        HwActivityDB.dataBase.activityDao.queryBetween(begin, end)
            .j(kh.a_2.a())
            .f(zg.a_2.a())
}
