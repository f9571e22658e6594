// Stand-in for the Honor push SDK's client (the push service is a host): it issues a generated
// token, the same one for the rest of the process once issued.
package com.hihonor.push.sdk;

import java.util.UUID;

public final class HonorPushClient {
    private static final HonorPushClient INSTANCE = new HonorPushClient();

    private String token;

    private HonorPushClient() {
    }

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        String issued;
        synchronized (this) {
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
            }
            issued = token;
        }
        callback.onSuccess(issued);
    }
}
