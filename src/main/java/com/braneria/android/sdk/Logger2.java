/*
 * Tagged wrapper over android.util.Log with a per-instance threshold. Each public method logs only
 * when the threshold is at or below its priority, and all of them go through logMessage.
 */
package com.braneria.android.sdk;

import android.util.Log;

public final class Logger2 {

  // fields...
  private String tag;
  /**
   * Both constructors overwrite this initial value with the given level.
   */
  private int level = 8;

  // constructors...
  public Logger2(Class clazz, int logLevel) {
    this(clazz.getName(), logLevel);
  }

  private Logger2(String tag, int logLevel) {
    this.tag = tag;
    level = logLevel;
  }

  // private methods...
  private void logMessage(int level, Throwable exception, String message, Object... args) {
    if (exception != null) {
      if (exception.getMessage() != null) {
        Log.println(level, tag, exception.getMessage());
      }

      Log.println(level, tag, Log.getStackTraceString(exception));
    }

    String fmtedMessage = message;

    if (message != null) {
      // With no arguments the text prints as is, so a stray percent sign cannot break it.
      if (args.length > 0) {
        try {
          fmtedMessage = String.format(message, args);
        } catch (Exception ex) {

          // formatting failed; log the raw message as an error instead
          fmtedMessage = String.format("Error formating log message (level=%d): %s", level, message);
          level = Log.ERROR;
        }
      }
      Log.println(level, tag, fmtedMessage);
    }
  }

  // public methods...

  public final void setLevel(int level) {
    this.level = level;
  }

  public final void verbose(String message, Object... args) {
    // Priorities rise from VERBOSE to ASSERT. A threshold of ERROR therefore passes error,
    // logException and wtf, and drops verbose, debug, info and warn.
    if (level <= Log.VERBOSE) {
      logMessage(Log.VERBOSE, null, message, args);
    }
  }

  public final void logException(Throwable exception, String message, Object... args) {
    if (level <= Log.ERROR) {
      logMessage(Log.ERROR, exception, message, args);
    }
  }

  public final void debug(String message, Object... args) {
    if (level <= Log.DEBUG) {
      logMessage(Log.DEBUG, null, message, args);
    }
  }

  public final void info(String message, Object... args) {
    if (level <= Log.INFO) {
      logMessage(Log.INFO, null, message, args);
    }
  }

  public final void warn(String message, Object... args) {
    if (level <= Log.WARN) {
      logMessage(Log.WARN, null, message, args);
    }
  }

  public final void error(String message, Object... args) {
    if (level <= Log.ERROR) {
      logMessage(Log.ERROR, null, message, args);
    }
  }

  public final void wtf(String message, Object... args) {
    if (level <= Log.ASSERT) {
      logMessage(Log.ASSERT, null, message, args);
    }
  }

}
