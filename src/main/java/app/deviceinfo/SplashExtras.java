/*
 * Reads and writes an int flag in the Intent extra "key_splash_from"; a missing extra reads as 0.
 */
package app.deviceinfo;

import android.content.Intent;

public class SplashExtras {
    public static int getSplashFrom(Intent intent) {
        return intent.getIntExtra("key_splash_from", 0);
    }
    public static void setSplashFrom(Intent intent, int flag) {
        intent.putExtra("key_splash_from", flag);
    }

}
