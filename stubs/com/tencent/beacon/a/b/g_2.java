// Stand-in for Tencent Beacon's internal error reporter (names as e_2 uses them): it logs the
// error and keeps the last code and message.
package com.tencent.beacon.a.b;

import android.util.Log;

public final class g_2 {
    private static final g_2 INSTANCE = new g_2();

    private volatile String lastCode;
    private volatile String lastMessage;

    private g_2() {
    }

    public static g_2 e() {
        return INSTANCE;
    }

    public void a(String code, String message, Throwable t) {
        lastCode = code;
        lastMessage = message;
        Log.e("beacon", "[" + code + "] " + message, t);
    }

    public String getLastCode() {
        return lastCode;
    }

    public String getLastMessage() {
        return lastMessage;
    }
}
