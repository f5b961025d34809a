/*
 * Wraps one private preferences store in a lazily created shared instance and reads or writes
 * String, Boolean, Float, Integer and Long values by key. Reads choose the typed getter from the
 * requested class, writes from the value's runtime type, and every write is committed through
 * apply.
 */
package com.valrelin.marriagevideomaker.slideshow.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

  /**
   * Created by the first getInstance call, so the Context passed then fixes the store for every
   * later caller.
   */
  private static SharedPrefs instance = null;
  private SharedPreferences prefs;
  private static final String PREFS_NAME = "share_prefs";

  private SharedPrefs(Context ctx) {
    prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  public static SharedPrefs getInstance(Context ctx) {
    if (instance == null)
      instance = new SharedPrefs(ctx);
    return instance;
  }

  /**
   * Matches the exact class and returns "", false or 0 when the key is absent; any other class
   * yields null.
   */
  public <T> T getValue(String key, Class<T> type) {
    if (type == String.class)
      return (T) prefs.getString(key, "");
    else if (type == Boolean.class)
      return (T) (Boolean) prefs.getBoolean(key, false);
    else if (type == Float.class)
      return (T) (Float) prefs.getFloat(key, 0);
    else if (type == Integer.class)
      return (T) (Integer) prefs.getInt(key, 0);
    else if (type == Long.class)
      return (T) (Long) prefs.getLong(key, 0);
    else
      return null;
  }

  /**
   * Uses the same dispatch as getValue, but casts the caller's default to the matched type and
   * returns it when the key is absent, so the default must be of that type.
   */
  public <T> T getValueOrDefault(String key, Class<T> type, T defaultValue) {
    if (type == String.class)
      return (T) prefs.getString(key, (String) defaultValue);
    else if (type == Boolean.class)
      return (T) (Boolean) prefs.getBoolean(key, (Boolean) defaultValue);
    else if (type == Float.class)
      return (T) (Float) prefs.getFloat(key, (Float) defaultValue);
    else if (type == Integer.class)
      return (T) (Integer) prefs.getInt(key, (Integer) defaultValue);
    else if (type == Long.class)
      return (T) (Long) prefs.getLong(key, (Long) defaultValue);
    else
      return null;
  }

  /**
   * Dispatches on runtime type; a value of any other type stores nothing, yet apply still runs
   * with an empty edit.
   */
  public <T> void putValue(String key, T object) {
    SharedPreferences.Editor editor = prefs.edit();
    if (object instanceof String) {
      editor.putString(key, (String) object);
    } else if (object instanceof Boolean) {
      editor.putBoolean(key, (Boolean) object);
    } else if (object instanceof Float) {
      editor.putFloat(key, (Float) object);
    } else if (object instanceof Integer) {
      editor.putInt(key, (Integer) object);
    } else if (object instanceof Long) {
      editor.putLong(key, (Long) object);
    }
    // apply makes the change visible in memory at once and writes it to disk in the background.
    editor.apply();
  }

  public void removeValue(String key) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.remove(key);
    editor.apply();
  }

  public void clearAll() {
    prefs.edit().clear().apply();
  }

}
