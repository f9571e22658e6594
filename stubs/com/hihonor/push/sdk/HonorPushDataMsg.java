// Stand-in for the Honor push SDK's data message.
package com.hihonor.push.sdk;

public class HonorPushDataMsg {
    private final String data;

    public HonorPushDataMsg(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "HonorPushDataMsg(data=" + data + ")";
    }
}
