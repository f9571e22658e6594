/*
 * Logging to android.util.Log that stays silent until the public enabled flag is set, then lets a
 * call through only when logLevel is at least the call's level. Arguments are joined with " # ",
 * prefixed with the calling file, line and method taken from the stack, and printed in pieces of
 * at most 3200 characters.
 */
package app.deviceinfo;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtils {

    /**
     * Defaults to false, so every debug, info and error call returns before any work is done.
     */
    public static boolean enabled = false;
    /**
     * At the default 5 all three public levels pass; lowering it to 3 would drop debug output.
     */
    private static int logLevel = 5;

    /**
     * join("a", 1, null) gives "a # 1 # null"; no arguments give "".
     */
    private static String join(Object... args) {
        final StringBuilder stringBuilder = new StringBuilder();
        final int theLast = args.length;
        if (theLast > 0) {
            stringBuilder.append(args[0]);
            for (int i = 1; i < theLast; i++) {
                stringBuilder.append(" # ").append(args[i]);
            }
        }
        return stringBuilder.toString();
    }

    public static void debug(String tag, Object... objects) {
        if(!enabled){
            return;
        }
        if (logLevel >= 4) {
            logInternal(4, tag, objects);
        }
    }

    public static void error(String tag, Object... objects) {
        if(!enabled){
            return;
        }
        if (logLevel >= 1) {
            logInternal(1, tag, objects);
        }
    }

    public static void info(String tag, Object... objects) {
        if(!enabled){
            return;
        }
        if (logLevel >= 3) {
            logInternal(3, tag, objects);
        }

    }

    // 级别：1 error, 2 warn, 3 info, 4 debug, 5 verbose
    private static void printLog(int priority, String tag, String msg) {
        switch (priority) {
            case 1:
                Log.e(tag, msg);
                break;
            case 2:
                Log.w(tag, msg);
                break;
            case 3:
                Log.i(tag, msg);
                break;
            case 4:
                Log.d(tag, msg);
                break;
            case 5:
                Log.v(tag, msg);
                break;
            default:
                // Priorities outside 1–5 print nothing.
                break;
        }
    }

    private static void logInternal(int level, String tag, Object... args) {
        final String message = join(args);
        String className = "";
        String methodName = "";
        int lineNumber = 0;
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        // Index 4 is taken as the frame that called debug, info or error, two above this method;
        // adding another wrapper between them would report the wrong caller.
        className = stackTraceElements[4].getFileName();
        methodName = stackTraceElements[4].getMethodName();
        lineNumber = stackTraceElements[4].getLineNumber();

        // A null tag falls back to the caller's file name.
        if (tag == null) {
            tag = className;
        }

        methodName = methodName.substring(0, 1).toUpperCase() + methodName.substring(1);

        final String msg = "[ (" + className + ":" + lineNumber + ")#" + methodName + " ] " + message;
        final int fixedMaxLength = 3200;
        final int msgLength = msg.length();
        if (msgLength > fixedMaxLength) {
            // Example: a 7000-character msg gives num 2, printing characters 0–3200, then
            // 3200–6400, then the remainder from 6400.
            int num = msgLength / fixedMaxLength;
            for (int i = 0; i <= num; i++) {
                if ((fixedMaxLength * (i + 1)) >= msgLength) {
                    final String partialStr = msg.substring(fixedMaxLength * i);
                    printLog(level, tag, partialStr);
                } else {
                    final String partialStr = msg.substring(fixedMaxLength * i, fixedMaxLength * (i + 1));
                    printLog(level, tag, partialStr);
                }
            }
        } else {
            printLog(level, tag, msg);
        }
    }
}
