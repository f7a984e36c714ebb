/*
 * Sends every message to Android's log under one tag. The many method names are aliases for four
 * levels (debug, info, warn and error), plus verbose traces that name their caller.
 */
package unnamed;

import android.util.Log;

/**
 * The app's log, under one tag.
 */
public final class Logger {
    private static final String TAG = "Lullaby";

    public static void log(String msg) { Log.d(TAG, msg); }
    public static void d(String msg) { Log.d(TAG, msg); }
    public static void debug(String msg) { Log.d(TAG, msg); }
    public static void logDebug(String msg) { Log.d(TAG, msg); }
    public static void info(String msg) { Log.i(TAG, msg); }
    public static void logInfo(String msg) { Log.i(TAG, msg); }
    public static void warn(String msg) { Log.w(TAG, msg); }
    public static void logWarn(String msg) { Log.w(TAG, msg); }
    public static void e(String msg) { Log.e(TAG, msg); }
    public static void error(String msg) { Log.e(TAG, msg); }
    public static void logError(String msg) { Log.e(TAG, msg); }

    /** Logs the calling method's name. */
    public static void trace() { Log.v(TAG, caller()); }
    public static void logTrace() { Log.v(TAG, caller()); }
    /**
     * Logs at debug level with the prefix "onReceive: ".
     */
    public static void logReceive() { Log.d(TAG, "onReceive: " + caller()); }

    /**
     * Arguments are joined with no separator, and null prints as "null", so ("a", 1, null) gives
     * "a1null".
     */
    public static void logArgs(Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            sb.append(arg);
        }
        Log.d(TAG, sb.toString());
    }

    private static String caller() {
        // Index 2 skips caller itself and the public method that called it, such as trace, and
        // lands on the code that called trace. This works only when a public method calls caller
        // directly.
        StackTraceElement element = new Throwable().getStackTrace()[2];
        return element.getClassName() + "." + element.getMethodName();
    }
}
