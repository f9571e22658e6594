// Stand-in for the ZenroDor push core's app receiver (names as the app calls them).
package com.zenrodor.core;

import android.content.Context;

public abstract class l_2 {
    /** A notification arrived. */
    public void a(Context context, ZenroDorMessage message) {
    }

    /** A notification was clicked. */
    public abstract void b(Context context, ZenroDorMessage message);

    /** Registration on a platform succeeded. */
    public abstract void c(Context context, k_2 platform);
}
