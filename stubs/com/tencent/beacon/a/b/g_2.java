// Stand-in for Tencent Beacon's internal error reporter (names as e_2 uses them): it logs the
// error.
package com.tencent.beacon.a.b;

import android.util.Log;

public final class g_2 {
    private static final g_2 INSTANCE = new g_2();

    private g_2() {
    }

    public static g_2 e() {
        return INSTANCE;
    }

    public void a(String code, String message, Throwable t) {
        Log.e("beacon", "[" + code + "] " + message, t);
    }
}
