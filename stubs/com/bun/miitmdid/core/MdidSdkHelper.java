// Stand-in for the MSA OAID SDK's entry point. Its cert is a licence and none is shipped: the
// cert check always refuses, and without an accepted cert the SDK reports no OAID.
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public final class MdidSdkHelper {
    /** InitSdk's answer when no cert has been accepted. */
    public static final int CODE_NO_CERT = -1;

    private static final String TAG = "MdidSdkHelper";

    private static final IdSupplier NO_OAID = new IdSupplier() {
        @Override
        public String getOAID() {
            return "";
        }
    };

    private MdidSdkHelper() {
    }

    /** Always refuses: no licence cert is accepted. */
    public static boolean InitCert(Context context, String certPem) {
        return false;
    }

    /** Reports no OAID to the listener and answers CODE_NO_CERT. */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        if (isLogOn) {
            Log.w(TAG, "InitSdk: no accepted cert, no OAID");
        }
        if (listener != null) {
            listener.onSupport(NO_OAID);
        }
        return CODE_NO_CERT;
    }
}
