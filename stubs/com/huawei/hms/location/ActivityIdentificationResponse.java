// Stand-in for HMS location's activity-recognition result. The device's recognition service is
// a host: its broadcast carries the activity codes as an int array under EXTRA_ACTIVITY_TYPES.
package com.huawei.hms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityIdentificationResponse {
    public static final String EXTRA_ACTIVITY_TYPES = "com.huawei.hms.location.EXTRA_ACTIVITY_TYPES";

    private final List<ActivityIdentificationData> datas;

    public ActivityIdentificationResponse(List<ActivityIdentificationData> datas) {
        this.datas = Collections.unmodifiableList(new ArrayList<>(datas));
    }

    /** The activities the broadcast carries; an empty list when it carries none. */
    public static ActivityIdentificationResponse getDataFromIntent(Intent intent) {
        List<ActivityIdentificationData> datas = new ArrayList<>();
        int[] types = intent == null ? null : intent.getIntArrayExtra(EXTRA_ACTIVITY_TYPES);
        if (types != null) {
            for (int type : types) {
                datas.add(new ActivityIdentificationData(type));
            }
        }
        return new ActivityIdentificationResponse(datas);
    }

    public List<ActivityIdentificationData> getActivityIdentificationDatas() {
        return datas;
    }
}
