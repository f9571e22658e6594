// Stand-in for the ZenroDor push core's platform record (name as the app calls it): the push
// platform's name and the reg id it gave.
package com.zenrodor.core;

public class k_2 {
    private final String platformName;
    private final String regId;

    public k_2(String platformName, String regId) {
        this.platformName = platformName;
        this.regId = regId;
    }

    /** The platform's name, e.g. "mi" or "vivo". */
    public String a() {
        return platformName;
    }

    /** The reg id. */
    public String b() {
        return regId;
    }

    @Override
    public String toString() {
        return "k_2(platform=" + platformName + ", regId=" + regId + ")";
    }
}
