package de.obmenix.ifak.mingle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.obmenix.ifak.listener.IFOnConfigChangedImpl;
import de.obmenix.ifak.log.IFLogger;
import de.obmenix.ifak.scheduler.IFConfigAlarmReceiver;
import de.obmenix.ifak.scheduler.IFTrackerAlarmReceiver;
import de.obmenix.ifak.scheduler.IFUploadAlarmReceiver;
import de.velvilia.app.Constants;

/**
 * Receives the app's login and logout broadcasts, both naming the user in the extra "email".
 */
public class IFMingleLoginReceiver extends BroadcastReceiver {

  @Override
  public void onReceive (Context context, Intent intent) {
    String email = intent.getStringExtra("email");
    try {
      if (Constants.LOGIN_INTENT_ACTION.equals(intent.getAction())) {
        onLogin(context, email);
      }
      else if (Constants.LOGOUT_INTENT_ACTION.equals(intent.getAction())) {
        IFMingleUserService.getInstance(context).removeUser(email);
      }
    }
    catch (Exception e) {
      IFLogger.getInstance(context).logErr(this, "Could not hand over " + intent.getAction(), e);
    }
  }

  /**
   * Everything the tracking module starts when a user logs in.
   */
  private void onLogin (Context context, String email) throws Exception {
    IFMingleUserService.getInstance(context).setCurrentUser(email);
    new IFOnConfigChangedImpl(context).recalculateActiveConfiguration();
    new IFTrackerAlarmReceiver().setAlarm(context);
    new IFUploadAlarmReceiver().setAlarm(context);
    new IFConfigAlarmReceiver().setAlarm(context);
  }
}
