/*
 * Wraps android.util.Log with printf-style formatting in Locale.US, gating each level on
 * Log.isLoggable for the current tag. It can also prefix the thread id and append the caller's
 * file and line. Each level's short overload passes a null Throwable to the long one, which
 * formats plainly or calls buildMessage depending on includeCallerInfo and callerInfoMaxLevel.
 */
package ch.nth.android.fcm.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

/* package */ class LogWorker {

    private String TAG = "FcmLog";

    boolean DEBUG_V;
    boolean DEBUG_D;
    boolean DEBUG_I;
    boolean DEBUG_W;
    boolean DEBUG_E;

    boolean includeCallerInfo = true;
    int callerInfoMaxLevel = 3;

    private final String mCallerClassName;

    /* package */ LogWorker(String callerClassName) {
        // Rejected because buildMessage compares stack frames against this name to skip logging
        // frames.
        if (TextUtils.isEmpty(callerClassName)) {
            throw new IllegalArgumentException("callerClassName must not be empty or null");
        }
        mCallerClassName = callerClassName;
        // Loggability is sampled once here; later changes to the tag's log property are not seen
        // until setTag runs again.
        DEBUG_V = Log.isLoggable(TAG, Log.VERBOSE);
        DEBUG_D = Log.isLoggable(TAG, Log.DEBUG);
        DEBUG_I = Log.isLoggable(TAG, Log.INFO);
        DEBUG_W = Log.isLoggable(TAG, Log.WARN);
        DEBUG_E = Log.isLoggable(TAG, Log.ERROR);
    }

    public void setTag(String tag) {
        // Changing the tag re-evaluates all five flags, since isLoggable is checked per tag.
        TAG = tag;
        DEBUG_V = Log.isLoggable(TAG, Log.VERBOSE);
        DEBUG_D = Log.isLoggable(TAG, Log.DEBUG);
        DEBUG_I = Log.isLoggable(TAG, Log.INFO);
        DEBUG_W = Log.isLoggable(TAG, Log.WARN);
        DEBUG_E = Log.isLoggable(TAG, Log.ERROR);
    }

    /**
     * Default is true.
     */
    public void setIncludeCallerInfo(boolean includeCallerInfo) {
        this.includeCallerInfo = includeCallerInfo;
    }

    /**
     * Caller info is added to messages whose log priority is at most this value.
     * Default is 3.
     */
    public void setCallerInfoMaxLevel(int callerInfoMaxLevel) {
        this.callerInfoMaxLevel = callerInfoMaxLevel;
    }

    public void v(String format, Object... args) {
        v(null, format, args);
    }

    public void v(Throwable throwable, String format, Object... args) {
        if (!DEBUG_V) {
            return;
        }
        // Log priorities rise from VERBOSE 2 to ERROR 6; with the default maximum of 3, verbose
        // and debug messages get caller info, while info, warn and error (4 to 6) are logged
        // plain.
        if (!includeCallerInfo || callerInfoMaxLevel < Log.VERBOSE) {
            if (throwable != null) {
                Log.v(TAG, String.format(Locale.US, format, args), throwable);
            } else {
                Log.v(TAG, String.format(Locale.US, format, args));
            }
        } else {
            if (throwable != null) {
                Log.v(TAG, buildMessage(format, args), throwable);
            } else {
                Log.v(TAG, buildMessage(format, args));
            }
        }
    }

    public void d(String format, Object... args) {
        d(null, format, args);
    }

    public void d(Throwable throwable, String format, Object... args) {
        if (!DEBUG_D) {
            return;
        }
        if (!includeCallerInfo || callerInfoMaxLevel < Log.DEBUG) {
            if (throwable != null) {
                Log.d(TAG, String.format(Locale.US, format, args), throwable);
            } else {
                Log.d(TAG, String.format(Locale.US, format, args));
            }
        } else {
            if (throwable != null) {
                Log.d(TAG, buildMessage(format, args), throwable);
            } else {
                Log.d(TAG, buildMessage(format, args));
            }
        }
    }

    public void i(String format, Object... args) {
        i(null, format, args);
    }

    public void i(Throwable throwable, String format, Object... args) {
        if (!DEBUG_I) {
            return;
        }
        if (!includeCallerInfo || callerInfoMaxLevel < Log.INFO) {
            if (throwable != null) {
                Log.i(TAG, String.format(Locale.US, format, args), throwable);
            } else {
                Log.i(TAG, String.format(Locale.US, format, args));
            }
        } else {
            if (throwable != null) {
                Log.i(TAG, buildMessage(format, args), throwable);
            } else {
                Log.i(TAG, buildMessage(format, args));
            }
        }
    }

    public void w(String format, Object... args) {
        w(null, format, args);
    }

    public void w(Throwable throwable, String format, Object... args) {
        if (!DEBUG_W) {
            return;
        }
        if (!includeCallerInfo || callerInfoMaxLevel < Log.WARN) {
            if (throwable != null) {
                Log.w(TAG, String.format(Locale.US, format, args), throwable);
            } else {
                Log.w(TAG, String.format(Locale.US, format, args));
            }
        } else {
            if (throwable != null) {
                Log.w(TAG, buildMessage(format, args), throwable);
            } else {
                Log.w(TAG, buildMessage(format, args));
            }
        }
    }

    public void e(String format, Object... args) {
        e(null, format, args);
    }

    public void e(Throwable throwable, String format, Object... args) {
        if (!DEBUG_E) {
            return;
        }
        if (!includeCallerInfo || callerInfoMaxLevel < Log.ERROR) {
            if (throwable != null) {
                Log.e(TAG, String.format(Locale.US, format, args), throwable);
            } else {
                Log.e(TAG, String.format(Locale.US, format, args));
            }
        } else {
            if (throwable != null) {
                Log.e(TAG, buildMessage(format, args), throwable);
            } else {
                Log.e(TAG, buildMessage(format, args));
            }
        }
    }

    String buildMessage(String format, Object... args) {
        // A varargs call with no arguments passes an empty array, not null, so only an explicit
        // null array skips formatting.
        String msg = (args == null) ? format : String.format(Locale.US, format, args);
        // Example chain: app calls FcmLog.d, then LogWorker.d(String), then
        // LogWorker.d(Throwable), then buildMessage, giving frames 0 buildMessage, 1 and 2
        // LogWorker, 3 FcmLog and 4 the app. The offset skips 0 to 2, the loop skips the FcmLog
        // frame at 3 and reports frame 4.
        StackTraceElement[] trace = new Throwable().getStackTrace();

        // Stays "?" if the stack is shorter than the offset or every later frame belongs to the
        // logging classes.
        String callerInfo = "?";
        final int MIN_STACK_OFFSET = 3;

        // find the first frame outside the logging classes
        for (int i = MIN_STACK_OFFSET; i < trace.length; i++) {
            StackTraceElement e = trace[i];
            if (!e.getClassName().equals(mCallerClassName)
                    && !e.getClassName().equals(FcmLog.class.getName())) {
                callerInfo = e.getFileName() + ":" + e.getLineNumber();
                break;
            }
        }
        return String.format(Locale.US, "[%d] %s (%s)", Thread.currentThread().getId(), msg, callerInfo);
    }
}
