/*
 * Static logging front end that forwards every call to one shared LogWorker, so any setting
 * changed through it applies to all callers in the process. Each level has two overloads, one with
 * and one without a Throwable, and the worker does the formatting.
 */
package ch.nth.android.fcm.util;

public class FcmLog {

    /**
     * Built with this class's own name so the worker's caller lookup skips FcmLog frames and
     * reports the app code instead; no setTag call is made, so the tag stays FcmLog.
     */
    private static final LogWorker sWorker = new LogWorker(FcmLog.class.getName());

    /**
     * Default is true.
     */
    static void setIncludeCallerInfo(boolean includeCallerInfo) {
        // The worker is shared, so this switches caller info for every FcmLog call.
        sWorker.setIncludeCallerInfo(includeCallerInfo);
    }

    /**
     * Default is 3.
     */
    void setCallerInfoMaxLevel(int callerInfoMaxLevel) {
        sWorker.setCallerInfoMaxLevel(callerInfoMaxLevel);
    }

    public static void v(String format, Object... args) {
        sWorker.v(format, args);
    }

    public static void v(Throwable throwable, String format, Object... args) {
        sWorker.v(throwable, format, args);
    }

    public static void d(String format, Object... args) {
        sWorker.d(format, args);
    }

    public static void d(Throwable throwable, String format, Object... args) {
        sWorker.d(throwable, format, args);
    }

    public static void i(String format, Object... args) {
        sWorker.i(format, args);
    }

    public static void i(Throwable throwable, String format, Object... args) {
        sWorker.i(throwable, format, args);
    }

    public static void w(String format, Object... args) {
        sWorker.w(format, args);
    }

    public static void w(Throwable throwable, String format, Object... args) {
        sWorker.w(throwable, format, args);
    }

    public static void e(String format, Object... args) {
        sWorker.e(format, args);
    }

    public static void e(Throwable throwable, String format, Object... args) {
        sWorker.e(throwable, format, args);
    }
}
