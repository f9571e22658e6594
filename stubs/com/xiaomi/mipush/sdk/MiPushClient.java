// Stand-in for the Xiaomi push SDK's client (the push service is a host): the alias is kept in
// the SharedPreferences file "mipush" under the key "alias".
package com.xiaomi.mipush.sdk;

import android.content.Context;

public final class MiPushClient {
    public static final String PREFS_NAME = "mipush";
    public static final String KEY_ALIAS = "alias";

    private MiPushClient() {
    }

    public static void setAlias(Context context, String alias, String category) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_ALIAS, alias)
                .commit();
    }
}
