/*
 * Receives activity-identification broadcasts from the Huawei location service and stores each
 * reported activity through ActivityRepository. Activity values 103 and 104 are skipped. Each
 * insert runs on its own subscription and returns at once. Its result and any error are only
 * logged.
 */
package com.cyvanor.idream.hwactivity

import activitydata.ActivityRecord
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.huawei.hms.location.ActivityIdentificationResponse
import com.cyvanor.idream.hwactivity.db.ActivityRepository
import app.deviceinfo.LogUtils

class LocationBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null && "com.huawei.hms.location.ACTION_PROCESS_LOCATION" == intent.action) {
            val activityIdentificationResponse =
                ActivityIdentificationResponse.getDataFromIntent(
                    intent
                )
            val list = activityIdentificationResponse.activityIdentificationDatas
            for (ai in list) {
                LogUtils.debug("pkkk", "identificationActivity = " + ai.identificationActivity)
                if (ai.identificationActivity != 103 && ai.identificationActivity != 104) {
                    // A separate fire-and-forget subscription is made per activity.
                    // onErrorComplete turns a failed insert into completion, so the error ends at
                    // the log and never reaches RxJava's global error handler.
                    ActivityRepository.insertActivity(ActivityRecord(0L, ai.identificationActivity))
                        .doOnNext {
                            LogUtils.debug("pkkk", it)
                        }.doOnError {
                            LogUtils.debug("pkkk", it.message)
                        }.onErrorComplete().subscribe()
                }
            }
        }
    }
}
