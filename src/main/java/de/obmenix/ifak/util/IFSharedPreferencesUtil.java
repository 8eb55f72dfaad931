package de.obmenix.ifak.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads one private preferences file of the module.
 */
public class IFSharedPreferencesUtil {

  private SharedPreferences sharedPreferences;

  public IFSharedPreferencesUtil (Context context, String name) {
    this.sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  public boolean getBoolean (String key, boolean defaultValue) {
    return sharedPreferences.getBoolean(key, defaultValue);
  }
}
