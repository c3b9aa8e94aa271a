package com.braneria.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * utility class for useful functions
 */
public abstract class Util {

  /**
   * our logger
   */
  public static final Logger2 log = new Logger2(Util.class, Log.ERROR);

  /**
   * a pattern that matches single or double quotes
   */
  private static final Pattern QUOTE_PATTERN = Pattern.compile("([\'\"])");

  /**
   * copies the stream and returns the number of bytes copied
   */
  public static int copyStream(InputStream in, OutputStream out) throws IOException {
    byte[] bytes = new byte[1024];
    int total = 0;

    for (int count; (count = in.read(bytes)) >= 0; count = 0) {
      out.write(bytes, 0, count);
      total += count;
    }
    return total;
  }

  /**
   * @return the url-encoded "Android-" plus the OS release
   */
  public static String getUserAgent() {
    String s = "Android-" + Build.VERSION.RELEASE;

    try {
      s = URLEncoder.encode(s, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      log.warn(e.toString());
    }

    return s;
  }

  /**
   * @return the url-encoded telephony device id, or "" if there is none
   */
  public static String getDeviceId(Context context) {
    String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    if (deviceId == null) {
      deviceId = "";
    } else {
      try {
        deviceId = URLEncoder.encode(deviceId, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        log.warn(e.toString());
      }
    }
    return deviceId;
  }

  public static String getPreference(Context context, String key, String defVal) {
    return context.getSharedPreferences("gssdk_16", Context.MODE_PRIVATE).getString(key, defVal);
  }

  public static String escapeQuotes(String s) {
    return QUOTE_PATTERN.matcher(s).replaceAll("\\\\$1");
  }

  public static String toJsonString(String s, boolean isObject) {
    return isObject ? firstNonEmpty(s, "{}") : String.format("\"%s\"", firstNonEmpty(s, ""));
  }

  private static String firstNonEmpty(String... vals) {
    for (String val : vals) {
      if (val != null && val.length() > 0) {
        return val;
      }
    }
    return null;
  }

  public static void closeQuietly(Closeable closeable) {
    try {
      if (closeable != null) {
        closeable.close();
      }
    } catch (IOException e) {
      log.logException(e, "suppressing exception");
    }
  }

  /**
   * remove a preference
   * 
   * @param c
   *          Calling Context
   * @param key
   *          Preference
   */
  public static boolean removePreference(Context c, String key) {
    try {
      SharedPreferences sp = c.getSharedPreferences("gssdk_16", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sp.edit();
      editor.remove(key);
      editor.commit();
    } catch(Exception e) {
      log.logException(e,"Error remove preferences: %s", key);
      return false;
    }
    return true;
  }
  
  /**
   * Returns the Android id of the device.
   * 
   * @param context: Calling context
   * @return devId: Android Device Id
   */
  public static String getAndroidId(Context context) {
    log.debug("Returning Android Device Id");
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }
  
  /**
   * Set a preference
   * 
   * @param c
   *          Calling Context
   * @param key
   *          Preference to save to
   * @param value
   *          Value to set ret
   */
  public static boolean setPreference(Context c, String key, String value) {
    try {
      SharedPreferences sp = c.getSharedPreferences("gssdk_16", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sp.edit();
      editor.putString(key, value);
      editor.commit();
    } catch(Exception e) {
      log.logException(e,"Error setting preferences: %s = %s", key, value);
      return false;
    }
    return true;
  }
}
