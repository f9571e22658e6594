// Stand-in for HMS location's activity-recognition entry (the device's recognition service is a host).
package com.huawei.hms.location;

public class ActivityIdentificationData {
    private final int identificationActivity;

    public ActivityIdentificationData(int identificationActivity) {
        this.identificationActivity = identificationActivity;
    }

    public int getIdentificationActivity() {
        return identificationActivity;
    }

    @Override
    public String toString() {
        return "ActivityIdentificationData(" + identificationActivity + ")";
    }
}
