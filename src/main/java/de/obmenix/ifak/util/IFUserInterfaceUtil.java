package de.obmenix.ifak.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The look shared by the module's screens.
 */
public class IFUserInterfaceUtil {

  private static final String FONT = "fonts/Bliss2R.otf";

  private static Typeface typeface;

  /**
   * The app's font, loaded once.
   */
  public static synchronized Typeface getTypeface (Context context) {
    if (typeface == null) {
      typeface = Typeface.createFromAsset(context.getAssets(), FONT);
    }
    return typeface;
  }
}
