// Stand-in for the ZenroDor push core's entry point (names as the app calls them). The push
// platforms are hosts: registering picks the platform from the maker and issues a generated reg id.
package com.zenrodor.core;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Locale;
import java.util.UUID;

public final class g_2 {
    private static final g_2 INSTANCE = new g_2();

    private volatile h_2 config;
    private String regId;

    private g_2() {
    }

    public static g_2 d() {
        return INSTANCE;
    }

    /** Sets the app's config (its receiver). */
    public void a(Context context, h_2 config) {
        this.config = config;
    }

    public h_2 c() {
        return config;
    }

    /** Registers and hands the platform and reg id to the callback; the reg id stays for the process. */
    public void e(Context context, f_2 callback) {
        String id;
        synchronized (this) {
            if (regId == null) {
                regId = UUID.randomUUID().toString().replace("-", "");
            }
            id = regId;
        }
        callback.a(new k_2(platformOf(Build.MANUFACTURER), id));
    }

    /** Opens the app at its launch activity. */
    public void g(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** Makers with their own push go to it; any other maker gets "mi", whose push runs on any device. */
    static String platformOf(String manufacturer) {
        String maker = manufacturer == null ? "" : manufacturer.toLowerCase(Locale.ROOT);
        switch (maker) {
            case "xiaomi":
            case "redmi":
                return "mi";
            case "vivo":
                return "vivo";
            case "oppo":
            case "oneplus":
            case "realme":
                return "oppo";
            case "huawei":
                return "huawei";
            case "meizu":
                return "meizu";
            default:
                return "mi";
        }
    }
}
