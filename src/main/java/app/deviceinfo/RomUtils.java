/*
 * Identifies the vendor system build by running getprop child processes for five property keys in
 * a fixed order, then checking Build.DISPLAY, then falling back to the upper-cased manufacturer.
 * The first isRom call stores the detected name and matched value in static fields, and later
 * calls only compare against them. getRomVersion turns a version string into a double, and
 * getManufacturer supplies the trimmed manufacturer for a substring check.
 */
package app.deviceinfo;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RomUtils {

    private static String romName;
    private static String romVersionProp;


    //获取rom版本主函数
    public static boolean isRom(String name) {
        // After the first detection no process is started again; the cached name is compared with
        // equals, so case matters.
        if (romName!= null) return romName.equals(name);

        // Each condition assigns the probed value to romVersionProp, so the field ends up holding
        // the first non-empty property value, Build.DISPLAY or "unknown".
        if (!TextUtils.isEmpty(romVersionProp = getProp("ro.miui.ui.version.name"))) {
            romName = "MIUI";
        } else if (!TextUtils.isEmpty(romVersionProp = getProp("ro.build.version.emui"))) {
            romName = "EMUI";
        } else if (!TextUtils.isEmpty(romVersionProp = getProp("ro.build.version.opporom"))) {
            romName = "OPPO";
        } else if (!TextUtils.isEmpty(romVersionProp = getProp("ro.vivo.os.version"))) {
            romName = "VIVO";
        } else if (!TextUtils.isEmpty(romVersionProp = getProp("ro.smartisan.version"))) {
            romName = "SMARTISAN";
        }  else if ((romVersionProp = Build.DISPLAY).toUpperCase().contains("FLYME")) {
            romName = "FLYME";
        } else {
            romVersionProp = "unknown";
            // Fallback: a manufacturer "Xyz" gives the name "XYZ", so isRom("XYZ") is true.
            romName = Build.MANUFACTURER.toUpperCase();
        }
        return romName.equals(name);
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.trim();
    }

    /**
     * string版本号到double
     */
    public static double getRomVersion(String romVersionProp) {
        if (TextUtils.isEmpty(romVersionProp))
            return 0;

        // Removes every uppercase V only; other characters are left for the length checks below.
        romVersionProp = romVersionProp.replaceAll("V", "");

        if (TextUtils.isEmpty(romVersionProp)) {
            return 0;
        }

        // Examples: "V12" becomes 12.0, "4." keeps "4" for 4.0, "V9.5" keeps three characters for
        // 9.5, and "10.2.1" keeps "10." for 10.0.
        if (romVersionProp.length() == 1) {
            return Double.valueOf(romVersionProp);
        }
        if (romVersionProp.length() == 2) {
            if (!romVersionProp.contains(".")) {
                return Double.valueOf(romVersionProp);
            } else {
                return Double.valueOf(romVersionProp.substring(0, 1));
            }
        } else {
            return Double.valueOf(romVersionProp.substring(0, 3));
        }
    }

    /**
     * 获取属性
     */
    public static String getProp(String propName) {
        String line = null;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            // Only the first output line is read; an empty or missing line is treated as empty by
            // isRom.
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            // A failed exec returns null; the finally block still closes the reader.
            return null;
        } finally {
            if (null != input) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return line;
    }

    /**
     * 获取属性
     */
    public static String getPropQuietly(String propName) {
        // Same as getProp except that close failures are ignored without printing.
        String line = null;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            return null;
        } finally {
            if (null != input) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }

        return line;
    }

    public static boolean isMiui() {
        return isRom("MIUI");
    }

    public static boolean isEmui() {
        return isRom("EMUI");
    }

    public static boolean isOppo() {
        return isRom("OPPO");
    }

    public static boolean isVivo() {
        return isRom("VIVO");
    }


    public static boolean isSamsung() {
        String manufacturer = getManufacturer();
        // Case-insensitive substring match on the trimmed manufacturer, independent of the isRom
        // cache.
        return manufacturer.toLowerCase().contains("samsung");
    }
}
