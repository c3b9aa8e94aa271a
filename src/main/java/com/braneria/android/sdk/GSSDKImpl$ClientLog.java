package com.braneria.android.sdk;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Field;

public class GSSDKImpl$ClientLog {
  public static final Logger2 log = new Logger2(GSSDKImpl$ClientLog.class, Log.ERROR);

  private Context context;

  private boolean toastEnabled;

  GSSDKImpl$ClientLog(Context context) {
    this.context = context;
  }

  /**
   * Logs the string at the assert level.
   */
  public void a(String s) {
    log.wtf(s);
  }

  /**
   * Logs the string at the debug level.
   */
  public void d(String s) {
    log.debug(s);
  }

  /**
   * Logs the string at the error level.
   */
  public void e(String s) {
    log.error(s);
  }

  /**
   * Logs the string at the info level.
   */
  public void i(String s) {
    log.info(s);
  }

  /**
   * Assumes that the tag is of the format &lt;class&gt;.&lt;field&gt;, where
   * the public static field holds a Logger2, and sets that logger's min log
   * level (e.g., Log.INFO)
   */
  public boolean setMinLogLevel(String tag, int minLogLevel) {
    int index = tag.lastIndexOf(".");
    String className = tag.substring(0, index);
    String levelName = tag.substring(index + 1);
    try {
      Class clazz = Class.forName(className);
      Field field = clazz.getField(levelName);
      ((Logger2) field.get(null)).setLevel(minLogLevel);
      return true;
    } catch (ClassNotFoundException e) {
      log.error("setMinLogLevel: ClassNotFound: %s", className);
      return false;
    } catch (NoSuchFieldException e) {
      log.error("setMinLogLevel: NoSuchField: %s.%s", className, levelName);
      return false;
    } catch (IllegalAccessException e) {
      log.error("setMinLogLevel: IllegalAccess: %s.%s", className, levelName);
      return false;
    }
  }

  public void setToastEnabled(boolean enabled) {
    toastEnabled = enabled;
  }

  /**
   * Outputs the string in a Toast, iff the client has called
   * ClientLog.setToastEnabled(true)
   */
  public void toast(String s) {
    if (toastEnabled) {
      Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Logs the string at the verbose level.
   */
  public void v(String s) {
    log.verbose(s);
  }

  /**
   * Logs the string at the warn level.
   */
  public void w(String s) {
    log.warn(s);
  }

}
