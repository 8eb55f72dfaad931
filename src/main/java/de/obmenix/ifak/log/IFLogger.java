package de.obmenix.ifak.log;

import android.content.Context;
import android.util.Log;

import de.obmenix.ifak.mingle.IFMingleUserService;
import de.obmenix.ifak.model.IFErrorLog;
import de.obmenix.ifak.model.IFUser;
import de.obmenix.ifak.persistence.db.IFDataManager;

/**
 * Logs to the Android log; errors also go into the errorlog table for the current user.
 */
public class IFLogger {

  private static final String TAG = "trackingmodule";

  private Context context;

  private IFLogger (Context context) {
    this.context = context;
  }

  /**
   * The logger holds nothing but the context, so each call hands out a new one.
   */
  public static IFLogger getInstance (Context context) {
    return new IFLogger(context);
  }

  public void logInfo (Object source, String message) {
    Log.i(TAG, nameOf(source) + ": " + message);
  }

  /**
   * Never throws. errorlog rows belong to a user, so while nobody is logged in the error only
   * reaches the Android log.
   */
  public void logErr (Object source, String message, Exception exception) {
    Log.e(TAG, nameOf(source) + ": " + message, exception);
    try {
      IFUser currentUser = IFMingleUserService.getInstance(context).getCurrentUserFromDatabase();
      IFErrorLog errorLog = new IFErrorLog();
      errorLog.setErrorType(exception.getClass().getName());
      errorLog.setErrorMessage(String.valueOf(message));
      errorLog.setStacktrace(Log.getStackTraceString(exception));
      errorLog.setErrorClass(nameOf(source));
      errorLog.setLogLevel("ERROR");
      errorLog.setTimestamp(System.currentTimeMillis());
      errorLog.setUserid(currentUser.getUserid());
      IFDataManager.getInstance(context).getErrorLogDAO().insert(errorLog);
    }
    catch (Exception e) {
      Log.e(TAG, "Could not write the error log", e);
    }
  }

  private static String nameOf (Object source) {
    if (source == null || source instanceof String) {
      return String.valueOf(source);
    }
    return source.getClass().getName();
  }
}
