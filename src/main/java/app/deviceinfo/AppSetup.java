package app.deviceinfo;

import android.content.res.Resources;

public class AppSetup {
    /**
     * dp to pixels at the screen's density.
     */
    public static float dp(float value) {
        return value * Resources.getSystem().getDisplayMetrics().density;
    }
}
