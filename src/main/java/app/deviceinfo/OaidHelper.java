/*
 * Obtains the OAID through the MdidSdkHelper library after loading its native library when the
 * class is first initialized. requestOaid initializes the SDK certificate from an asset named
 * after the package plus ".cert.pem", then answers from the in-memory value, else from the value
 * stored through MmkvHelper under SP_KEY_OAID. Only the in-memory path returns without starting a
 * thread that calls InitSdk; that thread's listener replaces the in-memory value and stores new
 * non-empty results. When the stored value was already delivered, the listener does not call the
 * callback again.
 */
package app.deviceinfo;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import storage.MmkvHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OaidHelper {

    /**
     * Stays false until InitCert returns true, so every requestOaid retries the certificate setup
     * until it succeeds.
     */
    private static boolean certLoaded;

    /**
     * Shared between the calling thread and the SDK listener; null or empty means nothing has been
     * obtained in this process.
     */
    static String oaid;

    static {
        System.loadLibrary("msaoaidsec");
    }

    static String getOaid() {
        return oaid;
    }

    public static void requestOaid(final Application applicationContext, final OaidCallback callback) {
        if (!certLoaded) {
            try {
                // Only Error is caught here, such as a link failure inside the SDK; an empty
                // string from readAssetText is still passed to InitCert.
                certLoaded = MdidSdkHelper.InitCert(applicationContext, readAssetText(applicationContext, applicationContext.getPackageName() + ".cert.pem"));
            } catch (Error e) {
                e.printStackTrace();
                Log.w("OaidHelper", "Error " + e.getMessage());
            }

            if (!certLoaded) {
                Log.w("OaidHelper", "getDeviceIds: cert init failed");
            }
        }
        LogUtils.debug("OaidHelper", "sOaid cache", oaid);
        if (!TextUtils.isEmpty(oaid)) {
            if (callback != null) callback.onOaidReceived(oaid);
            return;
        }
        boolean spOaidExists = false;
        String spOaid = MmkvHelper.getString("SP_KEY_OAID");
        LogUtils.debug("OaidHelper", "spOaid sp", spOaid);
        if (!TextUtils.isEmpty(spOaid)) {
            oaid = spOaid;
            if (callback != null) {
                callback.onOaidReceived(spOaid);
                // spOaidExists becomes true only when the callback was actually invoked, which
                // tells the listener not to invoke it again.
                spOaidExists = true;
            }
        }
        final long startTime = System.currentTimeMillis();
        new Thread(new OaidInitTask(applicationContext, startTime, spOaidExists, callback, spOaid)).start();
    }

    public interface OaidCallback {
        void onOaidReceived(String oaid);
    }


    public static String readAssetText(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        try (InputStream inputStream = context.getAssets().open(fileName);
             BufferedReader br = new BufferedReader(new InputStreamReader(inputStream))) {
            String readLine;
            while ((readLine = br.readLine()) != null) {
                // Every line gets a trailing '\n', preserving the PEM line layout; a missing or
                // unreadable asset gives "".
                sb.append(readLine).append('\n');
            }
            return sb.toString();
        } catch (IOException e) {
            Log.e("OaidHelper", "loadPemFromAssetFile failed");
        }
        return "";
    }

    static class OaidInitTask implements Runnable {
        final Application application;
        final long startTime;
        final boolean spOaidExists;
        final OaidCallback callback;
        final String spOaid;

        OaidInitTask(Application application, long startTime, boolean spOaidExists, OaidCallback callback, String spOaid) {
            this.application = application;
            this.startTime = startTime;
            this.spOaidExists = spOaidExists;
            this.callback = callback;
            this.spOaid = spOaid;
        }

        @Override
        public void run() {
            MdidSdkHelper.InitSdk(application, true, new OaidListener(this));
        }

        static class OaidListener implements IIdentifierListener {
            final OaidInitTask outer;

            OaidListener(OaidInitTask outer) {
                this.outer = outer;
            }

            @Override
            public void onSupport(IdSupplier idSupplier) {
                // A null supplier ends the request without any callback.
                if (idSupplier == null) {
                    return;
                }
                String sdkOaid = idSupplier.getOAID();
                LogUtils.debug("OaidHelper", "OnSupport", "oaid=" + sdkOaid, "spend time=" + (System.currentTimeMillis() - outer.startTime));
                // Overwrites the in-memory value even when the SDK returns empty or null.
                oaid = sdkOaid;
                if (!outer.spOaidExists && outer.callback != null) {
                    outer.callback.onOaidReceived(getOaid());
                }
                // Stores only non-empty values that differ from the one read earlier: stored "abc"
                // and SDK "abc" cause no write.
                if (!TextUtils.isEmpty(sdkOaid) && !sdkOaid.equals(outer.spOaid)) {
                    MmkvHelper.putString("SP_KEY_OAID", getOaid());
                }
            }
        }
    }
}
