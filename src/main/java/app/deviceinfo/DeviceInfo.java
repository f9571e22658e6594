/*
 * Static helpers that read device identity and environment facts from Android system services, the
 * file system, shell processes and network interfaces. getMacAddress picks one MAC source by API
 * level: WifiManager below M, the wlan0 address file read through a cat process on M, and from N
 * onward the hardware address of whichever interface holds the first non-loopback IPv4 address
 * found by getLocalIpAddress. getDeviceId shares one static cache across calls. Many failures are
 * caught and turned into empty, null or false results instead of exceptions.
 */
package app.deviceinfo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

/**
 * 设备信息帮助类
 */
public class DeviceInfo {

    /**
     * Empty or null means no ID has been obtained yet; once getDeviceId stores a non-empty value,
     * every later call returns it without asking TelephonyManager again.
     */
    private static String deviceIdCache = "";

    /**
     * 获取app名称
     */
    public static String getAppName(Context mContext) {
        String appName = null;
        try {
            final PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0);
            if (null != packageInfo) {
                final ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                if (applicationInfo != null) {
                    // labelRes is 0 when the manifest label is literal text rather than a string
                    // resource; getString then throws Resources.NotFoundException, which is caught
                    // so the loadLabel fallback below runs.
                    appName = mContext.getString(applicationInfo.labelRes);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(appName)) {
            try {
                final PackageManager packageManager = mContext.getPackageManager();
                final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                        mContext.getPackageName(), PackageManager.GET_META_DATA);
                // loadLabel resolves both resource and literal labels; concatenating with "" turns
                // the returned CharSequence into a String. The method returns null only when both
                // attempts fail.
                appName = "" + applicationInfo.loadLabel(packageManager);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appName;
    }

    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        if(!TextUtils.isEmpty(deviceIdCache)){
            return deviceIdCache;
        }
        try {
            // Without READ_PHONE_STATE nothing is cached and "" is returned, so a call made after
            // the permission is granted queries again.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
                deviceIdCache = ((TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                return deviceIdCache;
            }
        } catch (Exception e) {
            // Exceptions from the telephony call, such as a SecurityException, end here and give
            // "".
            e.printStackTrace();
        }
        return "";
    }
    /**
     * 通过wifi获取
     */
    @SuppressLint("MissingPermission")
    public static String getWifiMacAddress(Context context) {
        if(context == null){
            return "";
        }

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = null;
        try {
            wifiInfo = wifiManager.getConnectionInfo();
        } catch (Exception e) {
            e.printStackTrace();
            //这里可能报空指针,java.lang.NullPointerException: android.net.wifi.WifiManager.getConnectionInfo()' on a null object reference
        }
        // No connection info gives null here, while a null context gives "", so callers must
        // handle both.
        if (wifiInfo == null) {
            return null;
        }
        String mac = wifiInfo.getMacAddress();
        if(!TextUtils.isEmpty(mac)){
            // Locale.ENGLISH keeps the upper-casing of the hex letters the same under every
            // default locale.
            mac = mac.toUpperCase(Locale.ENGLISH);
        }
        return mac;
    }

    // 返回第一个非回环的 IPv4 地址，没有则返回 null
    private static InetAddress getLocalIpAddress() {
        Enumeration<NetworkInterface> en = null;
        InetAddress ipAddress = null;
        try {
            en = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        while (en.hasMoreElements()) {
            NetworkInterface nif = en.nextElement();
            Enumeration<InetAddress> enumIpAddr = nif.getInetAddresses();
            while (enumIpAddr.hasMoreElements()) {
                ipAddress = enumIpAddr.nextElement();
                // A colon in the text form marks an IPv6 address, so only IPv4 addresses are
                // accepted.
                if (!ipAddress.isLoopbackAddress()
                        && ipAddress.getHostAddress().indexOf(":") == -1) {
                    return ipAddress;
                }
                // Reset after each rejected address so that, with no match, the method returns
                // null rather than the last address examined.
                ipAddress = null;
            }
        }
        return ipAddress;
    }

    public static String getMacAddress(Context context) {
        // 如果是6.0以下，直接通过wifimanager获取
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion < Build.VERSION_CODES.M) {
            return getWifiMacAddress(context);
        } else if (currentapiVersion < Build.VERSION_CODES.N) {
            return getMacFromWlan0();
        } else {
            return getMacFromInterface();
        }
    }


    public static String getMacFromWlan0() {
        String macSerial = null;
        String str = "";
        try {
            Process pp = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // Only the first output line is kept; the loop breaks as soon as readLine returns
            // text, and a process with no output leaves macSerial null.
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
            input.close();
            // Destroys the cat child process once its first line has been read.
            pp.destroy();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return macSerial;
    }

    public static String getMacFromInterface() {
        String address = null;
        try {
            InetAddress addr = getLocalIpAddress();
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(addr);
            byte[] buf = networkInterface.getHardwareAddress();
            StringBuffer stringbuf = new StringBuffer();
            // Each byte is masked to 0–255 and written as two hex digits, colon separated: bytes
            // {0x0A, -6} give "a" padded to "0a" and 250 as "fa", so "0a:fa", upper-cased to
            // "0A:FA".
            for (int idx = 0; idx < buf.length; idx++) {
                if (idx != 0) {
                    stringbuf.append(':');
                }
                String s = Integer.toHexString(buf[idx] & 0xFF);
                if (s.length() == 1) {
                    s = '0' + s;
                }
                stringbuf.append(s);
            }
            address = stringbuf.toString().toUpperCase();
        } catch (Exception e) {
        }
        // Any exception, including a null address from getLocalIpAddress or an interface with no
        // hardware address, leaves address null.
        return address;
    }

    public static boolean hasSim(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getSimOperator();
        LogUtils.debug("AppUtils", "hasSim operator：" + operator + "," + telephonyManager.getSimOperatorName());
        // An empty SIM operator code counts as no SIM before the state is checked; otherwise the
        // SIM must also be in SIM_STATE_READY.
        if (TextUtils.isEmpty(operator)) {
            return false;
        }
        int simState = telephonyManager.getSimState();
        LogUtils.debug("AppUtils", "simState：" + simState);
        if (TelephonyManager.SIM_STATE_READY != simState) { // !=  SIM_STATE_READY
            LogUtils.debug("AppUtils", "simState false");
            return false;
        }
        return true;
    }

    public static boolean isAdbEnabled(Context context) {
        // Reads the global ADB_ENABLED setting with default 0; a null context gives false.
        return context != null && Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) > 0;
    }

    /**
     * 判断设备是否 root
     *
     * @return the boolean {@code true}: 是<br> {@code false}: 否
     */
    public static boolean isRooted() {
        try {
            String path = System.getenv("PATH");
            if (!TextUtils.isEmpty(path)) {
                String[] pathArray = path.split(":");
                // Splits PATH on ':' and lists each existing directory, returning true as soon as
                // any entry is named exactly "su".
                for (String pathStr : pathArray) {
                    File f = new File(pathStr);
                    if (f.exists() && f.isDirectory()) {
                        File[] files = f.listFiles();
                        // listFiles returns null for directories that cannot be read, so those are
                        // skipped.
                        if(files != null){
                            for(File file:files){
                                if(TextUtils.equals(file.getName(),"su")){
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            return false;
        } catch (Exception e) {
        }
        // Any exception while scanning, such as a SecurityException, counts as not rooted.
        return false;
    }
}
