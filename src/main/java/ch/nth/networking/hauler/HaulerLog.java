/*
 * Wraps android.util.Log under a single tag, with each call gated by a global level. The level
 * starts at suppress (0). Basic (2) enables info and warning, and full (4) adds verbose output and
 * exception stack traces. A message is only formatted with String.format when its level lets it
 * through.
 */
package ch.nth.networking.hauler;

import android.util.Log;

import java.net.UnknownHostException;

public class HaulerLog {

  public static final String TAG = "Hauler";

  public static final int LOG_LEVEL_SUPPRESS = 0;
  public static final int LOG_LEVEL_BASIC = 2;
  public static final int LOG_LEVEL_FULL = 4;

  /**
   * A mutable static shared by all callers, changed only through setLogLevel.
   */
  private static int LOG_LEVEL = LOG_LEVEL_SUPPRESS;

  public static void setLogLevel(int logLevel) {
    LOG_LEVEL = logLevel;
  }

  /**
   * Both checks use >=, so a value between levels, such as 3, behaves like basic.
   */
  static boolean isLogBasic() {
    return LOG_LEVEL >= LOG_LEVEL_BASIC;
  }

  static boolean isLogFull() {
    return LOG_LEVEL >= LOG_LEVEL_FULL;
  }

  static void exception(Throwable throwable, String messagePattern, Object... params) {
    // Stack traces are logged only at full level and never for UnknownHostException; otherwise the
    // pattern and the exception's message go out as two warning lines, which still need basic
    // level.
    if (isLogFull() && !(throwable instanceof UnknownHostException)) {
      w(throwable, messagePattern, params);
    } else {
      w(messagePattern, params);
      // log only the message, without the stack trace
      w("    exception message: %s", throwable.getMessage());
    }
  }

  static void v(String messagePattern, Object... params) {
    v(null, messagePattern, params);
  }

  static void v(Throwable throwable, String messagePattern, Object... params) {
    if(isLogFull()) {
      if(throwable != null) {
        Log.v(TAG, String.format(messagePattern, params), throwable);
      } else {
        Log.v(TAG, String.format(messagePattern, params));
      }
    }
  }

  static void i(String messagePattern, Object... params) {
    i(null, messagePattern, params);
  }

  static void i(Throwable throwable, String messagePattern, Object... params) {
    if(isLogBasic()) {
      if(throwable != null) {
        Log.i(TAG, String.format(messagePattern, params), throwable);
      } else {
        Log.i(TAG, String.format(messagePattern, params));
      }
    }
  }

  static void w(String messagePattern, Object... params) {
    w(null, messagePattern, params);
  }

  static void w(Throwable throwable, String messagePattern, Object... params) {
    if(isLogBasic()) {
      if (throwable != null) {
        Log.w(TAG, String.format(messagePattern, params), throwable);
      } else {
        Log.w(TAG, String.format(messagePattern, params));
      }
    }
  }
}
