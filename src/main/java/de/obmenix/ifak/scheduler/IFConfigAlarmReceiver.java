/*
 * Keeps one exact wakeup alarm set at the current user's next survey event time. On each firing it
 * recalculates the active survey configuration and then schedules the following event. Unlike the
 * tracker and upload receivers, it does not extend the abstract base and starts no service, and
 * its alarm time is absolute rather than a delay. Errors in both methods are logged and not
 * rethrown, so a failure means no new alarm is set.
 */
package de.obmenix.ifak.scheduler;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.WakefulBroadcastReceiver;

import de.obmenix.ifak.listener.IFOnConfigChangedImpl;
import de.obmenix.ifak.log.IFLogger;
import de.obmenix.ifak.mingle.IFMingleUserService;
import de.obmenix.ifak.persistence.dao.IFSurveyConfigDAO;
import de.obmenix.ifak.persistence.db.IFDataManager;

public class IFConfigAlarmReceiver extends WakefulBroadcastReceiver {


    private AlarmManager alarmMgr;

    protected PendingIntent alarmIntent;


    /**
     * Must run before alarmMgr or alarmIntent is used; setAlarm calls it first for that reason.
     */
    protected void init(Context context) {
        Intent intent = new Intent(context, IFConfigAlarmReceiver.class);
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            IFOnConfigChangedImpl configChangeListener = new IFOnConfigChangedImpl(context);
            // If the recalculation throws, setAlarm is skipped and no next config alarm is
            // scheduled.
            configChangeListener.recalculateActiveConfiguration();
            setAlarm(context);
        } catch (Exception e) {
            IFLogger.getInstance(context).logErr(this, "Could not set Config Alarm", e);
        }
    }


    @SuppressLint("NewApi")
    public void setAlarm(Context context) {
        try {
            init(context);
            // The alarm time comes from the stored survey configuration of the user read from the
            // database, looked up relative to the current time.
            IFSurveyConfigDAO configDAO = IFDataManager.getInstance(context).getSurveyConfigDAO(context);
            long onset = configDAO.loadNextSurveyEventTimeAfter(
                    IFMingleUserService.getInstance(context).getCurrentUserFromDatabase().getUserid(), System.currentTimeMillis());

            // onset is an absolute wall clock time; small values mean no upcoming survey event
            if (onset > 1000) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // RTC_WAKEUP takes wall-clock time, so onset is passed unchanged; a time
                    // already past makes the alarm fire at once.
                    alarmMgr.setExact(AlarmManager.RTC_WAKEUP, onset, alarmIntent);
                } else {
                    alarmMgr.set(AlarmManager.RTC_WAKEUP, onset, alarmIntent);
                }
            }

        } catch (Exception e) {
            IFLogger.getInstance(context).logErr(this, "Could not set Config Alarm", e);
        }
    }
}
