/*
 * Wraps the DAO calls of the shared HwActivityDB. The database work is subscribed on the RxJava io
 * scheduler, and results are delivered on the Android main thread. Nothing runs until a caller
 * subscribes to the returned Observable.
 */
package com.cyvanor.idream.hwactivity.db

import activitydata.ActivityRecord
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

object ActivityRepository {

    fun insertActivity(activityBean: ActivityRecord): Observable<Long> =
        HwActivityDB.dataBase.activityDao.insert(activityBean)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    fun getActivitiesBetween(begin: Long, end: Long): Observable<List<ActivityRecord>> =
        HwActivityDB.dataBase.activityDao.queryBetween(begin, end)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}
